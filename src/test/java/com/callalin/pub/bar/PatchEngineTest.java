/*
 * Drives JavaNXPatcher's entry points against the example server and reads back what the engine
 * was told: PatcherEngine keeps a list of callback strings, and call() returns the latest one of a
 * given name recorded after a call. setUp gives NXReport a null handler by reflection and starts
 * ExampleSetup. It then points ServerInfo.PATCH at the server, sets the configuration and empties
 * the temp, patch and resource folders. Each test then calls in the order the patcher needs: init,
 * then a check, then a download, verify or validate. downloadExtra is the shared first half of two
 * tests.
 */
package com.callalin.pub.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.example.ExampleSetup;
import com.callalin.patcher.JavaNXPatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import standin.patcher.PatcherEngine;

/**
 * The engine's side of the patcher (job patch.engine): what the engine gets through
 * JavaNXPatcher's native callbacks (the engine's patcher library, a stand-in, records them) for
 * its init, checks, download and validation; errors as the callbacks carry them; the older
 * callbacks once a verify has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchEngineTest {
    private ExampleSetup setup;
    private Context context;
    /**
     * JUnit makes a new test instance for each test, so every test gets its own JavaNXPatcher.
     */
    private final JavaNXPatcher patcher = new JavaNXPatcher();

    @Before
    public void setUp() throws Exception {
        PatchFileStore.resetDefaultDirectory();
        // a fresh report scheduler for each test (Robolectric empties the background loopers between tests)
        java.lang.reflect.Field handler = NXReport.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(NXReport.getInstance(), null);
        setup = ExampleSetup.start();
        context = setup.game.getApplicationContext();
        ServerInfo.PATCH.setServerUrl(setup.server.url());
        // The same fourteen values are passed again to validateResource in the first test, so a
        // change here should be made there too.
        patcher.setConfig(false, "v4gb", true, "", "", "", "", false, "", "", 0, 1f, true, "");
        // The folders are emptied after ExampleSetup.start, so no file from an earlier test makes
        // a group look downloaded.
        PatchFileStore.clearTempDirectory(context);
        PatchFileStore.clearPatchDirectory(context);
        PatchFileStore.clearResourceDirectory(context);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the server and game never outlive their
        // test.
        setup.close();
    }

    /** Makes the engine's call and returns the callback of the name the engine got after it. */
    private String call(Runnable call, String name) {
        // The count is taken before the call, so callbacks from earlier calls (such as the init
        // before a check) are never matched.
        int before = PatcherEngine.callCount();
        call.run();
        AtomicReference<String> got = new AtomicReference<>();
        setup.waitFor(() -> {
            // Every entry since the count is scanned and the last match wins; waitFor repeats the
            // scan until one is found. The "(" after the name keeps a longer callback name that
            // starts the same way from matching.
            for (String c : PatcherEngine.since(before)) {
                if (c.startsWith(name + "(")) {
                    got.set(c);
                }
            }
            return got.get() != null;
        });
        return got.get();
    }

    private void downloadExtra() {
        assertEquals("nativePatcherInitResult(true, 0, null)", call(() -> patcher.init(setup.game), "nativePatcherInitResult"));
        String checked = call(() -> patcher.checkResource(setup.game, new String[] {"extra"}, false), "nativeCheckResourceResult");
        // status 1 (an update needed), the group at its version 0, patch version 2, no error
        assertTrue(checked, checked.endsWith(", 1, [extra], [0], 2, 0, null)"));
        // The completion ends with the patch version 2 that the check announced, and its file list
        // must include the extra group's movie.bin.
        String complete = call(() -> patcher.startDownload(setup.game), "nativeNewOnComplete");
        assertTrue(complete, complete.startsWith("nativeNewOnComplete([")
                && complete.contains("extra/movie.bin") && complete.endsWith("], 2, 0, null)"));
    }

    @Test
    public void theEngineGetsWhatItsPatchCallsAnswer() {
        downloadExtra();
        // After a full download, validation reports 0 with no error.
        assertEquals("nativeValidateResourceResult(0, null)", call(() -> patcher.validateResource(setup.game, false, "v4gb", true, "", "", "", "", false,
                "", "", 0, 1f, true, ""), "nativeValidateResourceResult"));
    }

    @Test
    public void aFailedInitAndAGroupTheServerDoesNotHoldReachTheEngineAsErrors() {
        // the server announces a patch version whose data it does not hold
        setup.server.state.put("patch.version", 7);
        // With the version set to 7, init must answer false with a code starting 8 and an error
        // text, never null.
        String init = call(() -> patcher.init(setup.game), "nativePatcherInitResult");
        assertTrue(init, init.startsWith("nativePatcherInitResult(false, 8") && !init.endsWith(", null)"));

        // Removing the key puts the server back on the version it holds, so the second init
        // succeeds and the check below has a fresh init under it.
        setup.server.state.remove("patch.version");
        assertEquals("nativePatcherInitResult(true, 0, null)", call(() -> patcher.init(setup.game), "nativePatcherInitResult"));
        // on an error every size is 0, the status and version -1
        assertEquals("nativeCheckResourceResult(0, 0, 0, 0, 0, 0, 0, 0, -1, null, null, -1, 80110, Wrong Group Name - music)",
                call(() -> patcher.checkResource(setup.game, new String[] {"extra", "music"}, false), "nativeCheckResourceResult"));
    }

    @Test
    public void afterAVerifyTheDownloadAnswersThroughTheOlderCallbacks() throws Exception {
        downloadExtra();
        // Opening in append mode keeps the downloaded bytes and adds one, so the stored file's
        // size and hash no longer match the manifest.
        try (FileOutputStream out = new FileOutputStream(NXPatcher.getFilePath(context, "data/hello.txt"), true)) {
            out.write('!');
        }
        // A verify answers through nativeCheckVersionOnResult rather than the check's callback.
        // Once it has, the next download completes through nativeDownloadOnComplete rather than
        // the nativeNewOnComplete that downloadExtra got.
        String verified = call(() -> patcher.verifyResource(setup.game), "nativeCheckVersionOnResult");
        // one file of the group's two to download again, the build latest (0), the patch needing an update (1)
        assertTrue(verified, verified.endsWith(", 1, 0, 0, 1)"));
        String complete = call(() -> patcher.startDownload(setup.game), "nativeDownloadOnComplete");
        // The file fetched again is the one changed above.
        assertTrue(complete, complete.startsWith("nativeDownloadOnComplete([") && complete.contains("data/hello.txt"));
    }
}
