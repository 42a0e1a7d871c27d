package com.callalin.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * Starts the example game under Robolectric, the Android host here, against the stand-in server:
 * mvn -q test -Dtest=ExampleGameRun -Djob=NAME -Dinput=TEXT (see README). Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    @Test
    public void run() throws Exception {
        // the device's Android ID: every device has one, Robolectric's has none (the analytics SDK reads it)
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b64a");
        // the application started before the ID was set: its preferences read the device ids again
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().initialize(org.robolectric.RuntimeEnvironment.getApplication());
        // The server starts first because its URL goes into the intent.
        StandInServer server = StandInServer.start();
        try {
            // Job and input come from system properties; without them the job is init and the
            // input is empty.
            Intent intent = new Intent()
                    .putExtra(ExampleGame.EXTRA_JOB, System.getProperty("job", "init"))
                    .putExtra(ExampleGame.EXTRA_INPUT, System.getProperty("input", ""))
                    .putExtra(ExampleGame.EXTRA_SERVER, server.url());
            // The service host is attached before the game is built, in the same order as
            // ExampleSetup.start.
            standin.host.ServiceHost.attach(org.robolectric.RuntimeEnvironment.getApplication());
            ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class, intent).setup();
            ExampleGame game = controller.get();
            // Allows 60 seconds here, twice the limit of ExampleSetup.waitFor.
            long end = System.currentTimeMillis() + 60_000;
            while (!game.done && System.currentTimeMillis() < end) {
                // Runs the main looper's posted work and the host's services on each pass; the
                // sleep lets other threads post back.
                shadowOf(Looper.getMainLooper()).idle();
                standin.host.ServiceHost.run(org.robolectric.RuntimeEnvironment.getApplication());
                Thread.sleep(20);
            }
            // Fails when the deadline passed before the job set done.
            assertTrue("the job did not finish", game.done);
        } finally {
            // Stops the server even when the job fails or times out.
            server.stop();
        }
    }
}
