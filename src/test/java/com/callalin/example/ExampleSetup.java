package com.callalin.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.NPAccount;
import standin.server.StandInServer;

/**
 * For tests (under RobolectricTestRunner): starts the stand-in server and the example game,
 * initialised as the example does, then lets a test call NPAccount and wait for its answer.
 * <pre>
 * try (ExampleSetup setup = ExampleSetup.start()) {
 *     NXToyResult result = setup.await(done -> setup.account().someJob(setup.game, done::accept));
 * }
 * </pre>
 */
public final class ExampleSetup implements AutoCloseable {
    public final StandInServer server;
    public final ExampleGame game;
    private final ActivityController<ExampleGame> controller;

    private ExampleSetup(StandInServer server, ActivityController<ExampleGame> controller) {
        this.server = server;
        this.controller = controller;
        // game is read from the controller once; account() and every wait use this same activity.
        this.game = controller.get();
    }

    /** Starts the server and the game with job init; returns once initialise has answered. */
    public static ExampleSetup start() throws Exception {
        // the device's Android ID: every device has one, Robolectric's has none (the analytics SDK reads it)
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b64a");
        // The server starts first because its URL goes into the intent.
        StandInServer server = StandInServer.start();
        // Attached before the activity is built, so the host's services can be run by waitFor
        // during init.
        standin.host.ServiceHost.attach(org.robolectric.RuntimeEnvironment.getApplication());
        Intent intent = new Intent()
                .putExtra(ExampleGame.EXTRA_JOB, "init")
                .putExtra(ExampleGame.EXTRA_SERVER, server.url());
        ExampleSetup setup = new ExampleSetup(server, Robolectric.buildActivity(ExampleGame.class, intent).setup());
        // Returns only after the init job is done, so tests start from an initialised game.
        setup.waitFor(() -> setup.game.done);
        return setup;
    }

    public NPAccount account() {
        // The NPAccount instance obtained for this game.
        return NPAccount.getInstance(game);
    }

    /** Runs the main looper's posted work until the condition holds; fails after 30 seconds. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Posted main-thread callbacks run only when the looper is idled here; without it,
            // listeners would never answer.
            shadowOf(Looper.getMainLooper()).idle();
            standin.host.ServiceHost.run(org.robolectric.RuntimeEnvironment.getApplication());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // Checks the condition once more, so a condition that became true on the last pass is not
        // reported as a timeout.
        assertTrue("no answer within 30 seconds", condition.getAsBoolean());
    }

    /** Starts a call whose listener answers once, and returns what it answered. */
    public <T> T await(Consumer<Consumer<T>> call) {
        // Only a non-null answer ends the wait; a listener answering null times out after 30
        // seconds.
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer::set);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs a job of the example game until it is done; returns what it printed. */
    public String printed(Runnable job) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        try {
            // Init leaves done true, so it is cleared first; otherwise waitFor would return at
            // once.
            game.done = false;
            // Autoflush is on, so each print reaches the buffer as it happens.
            System.setOut(new java.io.PrintStream(printed, true));
            job.run();
            waitFor(() -> game.done);
        } finally {
            // Restores System.out even when the job throws or times out.
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The shown view with the id, on the window shown last that has one. */
    public android.view.View shown(int id) {
        return ExampleScreens.view(game, id);
    }

    @Override
    public void close() {
        // Only the server is stopped; the activity is left as it is.
        server.stop();
    }
}
