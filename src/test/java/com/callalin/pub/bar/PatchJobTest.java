/*
 * Drives NXPatcher end to end on the example game against a local patch server: init, a resource
 * check naming groups, then a download, stop, resume, verify or validate. Each helper turns a
 * callback into a return value through setup.await, and check returns status, download information
 * and error in that order. The server's state map and raw routes change what the patcher sees,
 * such as the build entry, the announced version or a file that fails. Static NXPatcher fields are
 * set by reflection where a test needs a handler or listener absent, and each test ends on an
 * assertion about stored files, group versions or error codes.
 */
package com.callalin.pub.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.example.ExampleSetup;
import com.callalin.pub.bar.tracking.StatusNotifier;
import standin.server.RoutesPatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The patch job as the example game runs it (NPAccount.initPatcher, then NXPatcher's resource
 * check and download against the stand-in patch server), and the rules under it: which manifest
 * files a check asks for, how a partial download resumes and is counted, when a group is latest.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchJobTest {
    private ExampleSetup setup;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the host makes the download service at start, so it must see this test's folders
        PatchFileStore.resetDefaultDirectory();
        // Robolectric empties the background loopers between tests, so a report scheduler that
        // was mid-loop would never tick again: each test gets a fresh one
        Field handler = NXReport.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(NXReport.getInstance(), null);
        // the reports a test left unsent went with its folders: their times, still queued, would
        // each end a send loop before this test's own reports are sent
        Field queued = NXReport.class.getDeclaredField("timestamps");
        queued.setAccessible(true);
        synchronized (NXReport.getInstance()) {
            ((java.util.Queue<?>) queued.get(NXReport.getInstance())).clear();
        }
        // The example game and its server start only after the report scheduler is reset, so the
        // host's start uses the fresh state.
        setup = ExampleSetup.start();
        context = setup.game.getApplicationContext();
        // The patch server URL and config are set before the folders are cleared, so the clears
        // use the game's context and every check goes to this test's server.
        ServerInfo.PATCH.setServerUrl(setup.server.url());
        NXPatcher.setConfig(NXPatcher.Config.make("v4gb"));
        PatchFileStore.clearTempDirectory(context);
        PatchFileStore.clearPatchDirectory(context);
        PatchFileStore.clearResourceDirectory(context);
    }

    @After
    public void tearDown() {
        setup.close();
    }

    private void init() {
        // A one-slot array carries the error out of the callback, so a failed init shows that
        // error in the assertion message.
        NXPatcher.Error[] initError = new NXPatcher.Error[1];
        Boolean ok = setup.await(done -> setup.account().initPatcher((isInit, error) -> {
            initError[0] = error;
            done.accept(isInit);
        }));
        assertTrue(String.valueOf(initError[0]), ok);
    }

    /** The status and download information of a resource check of the groups. */
    private Object[] check(String... groups) {
        // The array holds the status, the download information and the error, at indexes 0, 1 and
        // 2; the callers read them by those positions.
        return setup.await(done -> NXPatcher.checkResource(setup.game, groups, new NXPatcher.ICheckResourceHandler() {
            @Override
            public void onCheckResourceResult(NXPatcher.PatchStatus status, NXPatcher.DownloadInformation info, NXPatcher.Error error) {
                done.accept(new Object[] {status, info, error});
            }

            @Override
            public void onCheckResourceProgress(int allCount, int currentCount) {
            }
        }));
    }

    /**
     * stored receives each name passed to onFileDownloaded; the returned map comes from
     * onComplete, and any error there fails the test.
     */
    private Map<String, String> download(List<String> stored) {
        AtomicReference<NXPatcher.Error> failure = new AtomicReference<>();
        Map<String, String> files = setup.await(done -> NXPatcher.startDownload(setup.game, new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation info) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
                stored.add(fileName);
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
                failure.set(error);
                done.accept(resultFiles);
            }
        }));
        assertNull(failure.get());
        return files;
    }

    @Test
    public void thePatchIsCheckedDownloadedStoredAndReported() throws Exception {
        init();
        // Checking "extra" alone still yields 3 files at target version 2, and the download must
        // store exactly those 3.
        Object[] checked = check("extra");
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, ((NXPatcher.PatchStatus) checked[0]).getStatus());
        NXPatcher.DownloadInformation info = (NXPatcher.DownloadInformation) checked[1];
        // the default group always comes along: hello.txt, level1.bin and movie.bin, not the Korean voice file
        assertEquals(3, info.getTotalFileCount());
        assertEquals(2, info.getTargetPatchVersion());

        List<String> stored = new ArrayList<>();
        Map<String, String> files = download(stored);
        assertEquals(3, files.size());
        assertEquals(3, stored.size());
        // Each stored file must match the server's copy in both length and MD5.
        for (String name : files.keySet()) {
            File file = new File(files.get(name));
            RoutesPatch.PatchFile expected = fileOf(name);
            assertEquals(expected.bytes.length, file.length());
            assertEquals(RoutesPatch.md5(expected.bytes), md5(file));
        }
        assertEquals(2, AppUtils.getCurrentGroupVersion(context, "default"));
        assertEquals(2, AppUtils.getCurrentGroupVersion(context, "extra"));

        // A second check after the download finds nothing left, so the group reads as Latest.
        assertEquals(NXPatcher.Status.Patch.Latest, ((NXPatcher.PatchStatus) check("extra")[0]).getStatus());
        // The download's report reaches the server asynchronously, so the test waits until the
        // server's report list is non-empty.
        setup.waitFor(() -> !((List<?>) setup.server.state.get("patch.reports")).isEmpty());
    }

    @Test
    public void aCheckAsksOnlyForTheConfiguredLanguageAndKnownGroups() throws Exception {
        // The config is shared static state, so the finally block clears the language again even
        // when an assertion fails.
        NXPatcher.getConfig().setLanguage("ko");
        try {
            init();
            // A check naming no groups asks for the default group only: the Korean voice file is a
            // target and the extra group's movie is not.
            NXPatcher.DownloadInformation info = (NXPatcher.DownloadInformation) check()[1];
            assertEquals(3, info.getTotalFileCount());   // hello.txt, level1.bin and ko/voice.bin
            assertTrue(NXPatcher._patch.getDownloadTargetFiles().containsKey("data/ko/voice.bin"));
            assertFalse(NXPatcher._patch.getDownloadTargetFiles().containsKey("extra/movie.bin"));

            // A group the manifest does not know ends the check with CodeWrongGroupName in the
            // error slot.
            Object[] wrong = check("music");
            assertEquals(NXPatcher.Error.CodeWrongGroupName, ((NXPatcher.Error) wrong[2]).getCode());
        } finally {
            NXPatcher.getConfig().setLanguage(null);
        }
    }

    @Test
    public void aPartialDownloadResumesAndCountsTheBytesAlreadyThere() throws Exception {
        init();
        RoutesPatch.PatchFile level1 = fileOf("data/level1.bin");
        int partial = 20_000;
        // A partial file goes in the group's temp folder under the MD5 of its full content plus
        // ".nx"; the check finds it there and counts its bytes.
        File nx = PatchFileStore.getTempFile(context, "default/" + RoutesPatch.md5(level1.bytes) + ".nx");
        try (FileOutputStream out = new FileOutputStream(nx)) {
            out.write(level1.bytes, 0, partial);
        }

        // With 20,000 bytes on disk, the check reports 20,000 downloaded, a total equal to the sum
        // of the default group's language-free files, and that total minus 20,000 still to fetch.
        NXPatcher.DownloadInformation info = (NXPatcher.DownloadInformation) check()[1];
        assertEquals(partial, info.getDownloadedByte());
        long total = 0;
        for (RoutesPatch.PatchFile file : RoutesPatch.files(2)) {
            if (file.group.equals("default") && file.lang == null) {
                total += file.bytes.length;
            }
        }
        assertEquals(total, info.getTotalByte());
        assertEquals(total - partial, info.getCurrentDownloadSize().getTotalByte());

        // Only the rest is fetched, yet the stored file must equal the server's file in full
        // length and MD5.
        Map<String, String> files = download(new ArrayList<>());
        File stored = new File(files.get("data/level1.bin"));
        assertEquals(level1.bytes.length, stored.length());
        assertEquals(RoutesPatch.md5(level1.bytes), md5(stored));
    }

    private NXPatcher.BuildStatus checkBuild(NXPatcher.Error[] error) {
        // checkBuild hands back the status and puts the callback's error into the caller's
        // one-slot array.
        return setup.await(done -> NXPatcher.checkBuild(setup.game, (status, e) -> {
            error[0] = e;
            done.accept(status);
        }));
    }

    @Test
    public void theBuildCheckFollowsTheBuildTheOperatorRequiresAndTheMarketOpens() {
        // init runs after the server's build entry is set, so the build check answers from that
        // entry.
        setup.server.state.put("patch.build", new int[] {3, 3});
        init();
        NXPatcher.Error[] error = new NXPatcher.Error[1];
        assertEquals(NXPatcher.Status.Build.UpdateNeeded, checkBuild(error).getStatus());
        assertNull(error[0]);

        // moveToMarket opens the game's own market page, which Robolectric records as the next
        // started activity.
        assertTrue(NXPatcher.moveToMarket(setup.game));
        android.content.Intent market = org.robolectric.Shadows.shadowOf(setup.game.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());

        // a newer build that is not the latest one required: an update is only available
        setup.server.state.put("patch.build", new int[] {3, 0});
        // init runs again after the build entry changes, before the second build check.
        init();
        assertEquals(NXPatcher.Status.Build.UpdateAvailable, checkBuild(error).getStatus());
    }

    @Test
    public void aStoppedDownloadResumesAndAFileChangedAfterwardsIsCaught() throws Exception {
        init();
        check("extra");
        AtomicReference<NXPatcher.Error> stopped = new AtomicReference<>();
        setup.await(done -> NXPatcher.startDownload(setup.game, new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation info) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
                // The stop is asked in the first file's callback, so onComplete may carry
                // CodeUserCanceled or no error.
                NXPatcher.stopDownload(setup.game, this);
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
                stopped.set(error);
                done.accept(true);
            }
        }));
        // cancelled, or complete where every file was in before the stop took hold; the check then
        // tells what is left to resume
        assertTrue(stopped.get() == null || stopped.get().getCode() == NXPatcher.Error.CodeUserCanceled);
        AtomicReference<Map<String, String>> files = new AtomicReference<>();
        // A resume runs only when the check still finds files left, and must then return all 3.
        if (((NXPatcher.PatchStatus) check("extra")[0]).getStatus() == NXPatcher.Status.Patch.UpdateNeeded) {
            setup.await(done -> NXPatcher.resumeDownload(setup.game, new NXPatcher.IDownloadHandler() {
                @Override
                public void onDownloadProgress(NXPatcher.DownloadInformation info) {
                }

                @Override
                public void onFileDownloaded(String fileName, String filePath) {
                }

                @Override
                public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
                    assertNull(error);
                    files.set(resultFiles);
                    done.accept(true);
                }
            }));
            assertEquals(3, files.get().size());
        }
        // Either way the extra group must end at version 2.
        assertEquals(2, AppUtils.getCurrentGroupVersion(context, "extra"));

        // Appending '!' to the stored hello.txt changes its size and hash after the download.
        try (FileOutputStream out = new FileOutputStream(NXPatcher.getFilePath(context, "data/hello.txt"), true)) {
            out.write('!');
        }
        NXPatcher.PatchInformation verified = setup.await(done -> NXPatcher.verifyResource(setup.game, new NXPatcher.ICheckVersionResultHandler() {
            @Override
            public void onResult(NXPatcher.PatchInformation patchInfo) {
                done.accept(patchInfo);
            }

            @Override
            public void onProgress(int allCount, int currentCount) {
            }

            @Override
            public void onError(NXPatcher.Error error) {
                // Thrown from the callback, this error fails the await, because verification is
                // expected to return a result.
                throw new AssertionError(error);
            }
        }));
        // Verification finds exactly the one changed file to fetch again.
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, verified.getPatchStatus());
        assertEquals(1, verified.getCurrentDownloadSize().getTotalFileCount());

        AtomicReference<NXPatcher.Error> validated = new AtomicReference<>();
        setup.await(done -> NXPatcher.validateResource(setup.game, NXPatcher.getConfig(), new NXPatcher.IValidateResourceHandler() {
            @Override
            public void onValidateResourceResult(NXPatcher.Error error) {
                validated.set(error);
                done.accept(true);
            }

            @Override
            public void onValidateResourceProgress(int allCount, int currentCount) {
            }
        }));
        // Validation reports the changed file as CodeNeedPatchRecovery.
        assertEquals(NXPatcher.Error.CodeNeedPatchRecovery, validated.get().getCode());
    }

    @Test
    public void aStopAskedAsTheLastFileIsStoredIsTakenAfterTheDownloadCompletes() {
        init();
        // The number of files from a default-only check tells the callback when the last one is
        // stored.
        int total = ((NXPatcher.DownloadInformation) check()[1]).getTotalFileCount();
        List<String> stored = new ArrayList<>();
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<NXPatcher.Error> error = new AtomicReference<>();
        setup.await(done -> NXPatcher.startDownload(setup.game, new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation info) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
                stored.add(fileName);
                if (stored.size() == total) {
                    NXPatcher.stopDownload(setup.game, this);
                    // the stop reaches the service while the last file is still being taken in
                    try {
                        // The callback blocks for up to 2 seconds while onComplete counts the
                        // latch down; if onComplete cannot arrive first, the wait times out
                        // instead of hanging.
                        answered.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error e) {
                error.set(e);
                answered.countDown();
                done.accept(true);
            }
        }));
        // The stop came too late to cancel, so the download completes with no error.
        assertNull(error.get());
    }

    @Test
    public void aDownloadStartedWithTheApplicationContextStoresThePatch() throws Exception {
        // a handler is kept only for an Activity: none is registered here
        Field registered = NXPatcher.class.getDeclaredField("_patcherDownloadHandler");
        registered.setAccessible(true);
        registered.set(null, null);
        init();
        check("extra");
        // The application context is passed and the handler's callbacks are empty, so only the
        // extra group reaching version 2 shows the patch was stored.
        NXPatcher.startDownload(context, new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation info) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
            }
        });
        setup.waitFor(() -> AppUtils.getCurrentGroupVersion(context, "extra") == 2);
    }

    @Test
    public void aFileThatFailsWithNoListenerBoundEndsTheDownload() throws Exception {
        init();
        check("extra");
        // The service binder is read by reflection inside the route, at the moment movie.bin is
        // requested.
        Field binder = NXPatcher.class.getDeclaredField("_binder");
        binder.setAccessible(true);
        AtomicBoolean failed = new AtomicBoolean();
        // the last file is not found, once no listener is bound to the service any more
        setup.server.onRaw("/patch/2/extra/movie.bin", exchange -> {
            try {
                ((NXPatcherDownloadService.ServiceBinder) binder.get(null)).clearListener();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            failed.set(true);
        });
        NXPatcher.startDownload(setup.game, new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation info) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
            }
        });
        // The test passes once the route has run and the service reports no download in progress.
        setup.waitFor(() -> failed.get() && !NXPatcherDownloadService.isDownloading());
    }

    @Test
    public void theForegroundNotificationOfTheDownloadHasASmallIcon() {
        // Only the notification's small icon is checked, built without any download running.
        assertNotNull(new NotificationHelper(context).buildNotification(context).getSmallIcon());
    }

    @Test
    public void initWithTheApplicationContextStopsARunningDownloadAndAnswers() {
        init();
        check("extra");
        // the last file is held back until the stop took hold, so the download cannot end first
        setup.server.onRaw("/patch/2/extra/movie.bin", exchange -> {
            // The route waits up to 10 seconds, polling every 10 ms, for the download to stop
            // before answering 404.
            long end = System.currentTimeMillis() + 10_000;
            while (NXPatcherDownloadService.isDownloading() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        AtomicReference<Boolean> initialised = new AtomicReference<>();
        NXPatcher.startDownload(setup.game, new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation info) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
                // compareAndSet keeps only the first answer, even if more than one file is
                // reported before the stop.
                NXPatcher.init(context, (isInit, error) -> initialised.compareAndSet(null, isInit));
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
            }
        });
        setup.waitFor(() -> initialised.get() != null);
        // init on the application context must stop the running download and still report success.
        assertTrue(initialised.get());
    }

    @Test
    public void removeAllPatchForgetsThePatchAndItsFiles() {
        init();
        check();
        download(new ArrayList<>());
        // Removing all patches drops the group version to 0 and needs init again: the build check
        // then fails with CodeInitMethodNotCalled.
        NXPatcher.removeAllPatch(setup.game);
        assertEquals(0, AppUtils.getCurrentGroupVersion(context, "default"));
        NXPatcher.Error[] error = new NXPatcher.Error[1];
        assertEquals(NXPatcher.Status.Build.Error, checkBuild(error).getStatus());
        assertEquals(NXPatcher.Error.CodeInitMethodNotCalled, error[0].getCode());
    }

    private static final String NOTES = "data/notes.txt";
    private static final String NOTES_NEW = "Level 1: the forest. Level 2: the cave. Level 3: the sea.";

    /** The stand-in's delta patch of the notes: the old version downloaded and stored. */
    private void storeOldNotes() throws Exception {
        // The delta route serves the old notes at DELTA_OLD and a diff to NOTES_NEW at DELTA_NEW;
        // the first download stores the old text.
        RoutesPatch.delta(setup.server, NOTES, "Level 1: the forest. Level 2: the cave.".getBytes("UTF-8"), NOTES_NEW.getBytes("UTF-8"));
        init();
        check();
        download(new ArrayList<>());
        assertEquals(RoutesPatch.DELTA_OLD, AppUtils.getCurrentGroupVersion(context, "default"));
    }

    private void announceNewNotes() {
        // The server now announces DELTA_NEW, and init reads that version before the next check.
        setup.server.state.put("patch.version", RoutesPatch.DELTA_NEW);
        init();
    }

    @Test
    public void theStoredVersionIsUpdatedByTheDiffOfItsChangedFile() throws Exception {
        storeOldNotes();
        announceNewNotes();
        NXPatcher.DownloadInformation info = (NXPatcher.DownloadInformation) check()[1];
        // The notes file is read from the patch's target map so its state and diff can be checked.
        NXPatcherFile file = (NXPatcherFile) NXPatcher._patch.getDownloadTargetFiles().get(NOTES);
        assertEquals(NXPatcherFile.FileState.NeedBDiffDownload, file.getState());
        // the diff's bytes are counted in place of the whole file's
        assertEquals(file.getDiffPatch().getSize(), info.getCurrentDownloadSize().getTotalByte());

        Map<String, String> files = download(new ArrayList<>());
        // Applying the diff to the stored old text must yield exactly NOTES_NEW, and the group
        // moves to DELTA_NEW.
        assertEquals(NOTES_NEW, new String(Files.readAllBytes(new File(files.get(NOTES)).toPath()), "UTF-8"));
        assertEquals(RoutesPatch.DELTA_NEW, AppUtils.getCurrentGroupVersion(context, "default"));
    }

    @Test
    public void aDiffThatDoesNotMatchTheStoredFileIsRefusedAndTheWholeFileDownloaded() throws Exception {
        storeOldNotes();
        // The stored notes are overwritten with "desert" text, so the diff made for the old text
        // no longer matches.
        try (FileOutputStream out = new FileOutputStream(PatchFileStore.getResourceFile(context, NOTES))) {
            out.write("Level 1: the desert. Level 2: the cave.".getBytes("UTF-8"));
        }
        announceNewNotes();
        check();
        AtomicReference<NXPatcher.Error> refused = new AtomicReference<>();
        Map<String, String> failed = setup.await(done -> NXPatcher.startDownload(setup.game, new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation info) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
                refused.set(error);
                done.accept(resultFiles);
            }
        }));
        // The refused diff fails the download with CodeDownloadsFail, and the notes path still
        // appears in the result map.
        assertEquals(NXPatcher.Error.CodeDownloadsFail, refused.get().getCode());
        assertTrue(failed.containsKey(NOTES));
        // the changed file is gone, so the next check asks for the whole new file
        assertFalse(PatchFileStore.getResourceFile(context, NOTES).exists());
        // NOTES_NEW is ASCII, so its character count is the whole file's byte count that the next
        // check asks for.
        assertEquals(NOTES_NEW.length(), ((NXPatcher.DownloadInformation) check()[1]).getCurrentDownloadSize().getTotalByte());
        Map<String, String> files = download(new ArrayList<>());
        assertEquals(RoutesPatch.md5(NOTES_NEW.getBytes("UTF-8")), md5(new File(files.get(NOTES))));
    }

    @Test
    public void aFileWithASpaceInItsNameOrAnEscapedOrQueriedUrlIsDownloaded() throws Exception {
        // The name holds a space; the stored version is DELTA_OLD, so the download yields "Level
        // 1".
        RoutesPatch.delta(setup.server, "data/my notes.txt", "Level 1".getBytes("UTF-8"), "Level 2".getBytes("UTF-8"));
        init();
        check();
        Map<String, String> files = download(new ArrayList<>());
        assertEquals("Level 1", new String(Files.readAllBytes(new File(files.get("data/my notes.txt")).toPath()), "UTF-8"));

        File hello = new File(context.getCacheDir(), "hello.nx");
        AtomicReference<String> ended = new AtomicReference<>();
        // %2E decodes to a dot, so this URL, with its ?v=2 query, names hello.txt; run() executes
        // the task on this thread, so ended is set when it returns.
        new DownloadTask(hello.getPath(), setup.server.url() + "/patch/2/data/hello%2Etxt?v=2", new DownloadCallback() {
            public void onProgress(long bytes) {
            }

            public void onComplete(String filePath) {
                ended.set("complete");
            }

            public void onError(String filePath, int code, String message) {
                ended.set(message);
            }

            public void onPaused(String filePath, long fileSize) {
                ended.set("paused");
            }
        }).run();
        // Any error message or pause would replace "complete" here.
        assertEquals("complete", ended.get());
        assertEquals(RoutesPatch.md5(fileOf("data/hello.txt").bytes), md5(hello));
    }

    @Test
    public void thePushSendingIsLoggedAsAPushEvent() {
        // Debug mode is turned on and earlier logs are cleared, so the push event's log line is
        // the one found under the NXPatcher tag.
        NXPatcher.getConfig().setDebugMode(true);
        ShadowLog.clear();
        StatusNotifier.getInstance().trackPushSending();
        assertTrue(ShadowLog.getLogsForTag("NXPatcher").stream()
                .anyMatch(log -> log.msg.startsWith("NXLog Type = TOY_PushLog\n")));
    }

    private static RoutesPatch.PatchFile fileOf(String path) {
        // Looks the path up among the server's version-2 files; an unknown path fails with that
        // path as the message.
        for (RoutesPatch.PatchFile file : RoutesPatch.files(2)) {
            if (file.path.equals(path)) {
                return file;
            }
        }
        throw new AssertionError(path);
    }

    private static String md5(File file) throws Exception {
        // Hashes the file with the server's MD5 helper, so the text compares directly with
        // RoutesPatch.md5.
        return RoutesPatch.md5(Files.readAllBytes(file.toPath()));
    }
}
