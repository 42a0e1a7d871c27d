/*
 * Drives one delta-patch run from start to end. A blocking operator request publishes a file's old
 * and new content, and the patcher then runs through init, resource check and download. The stored
 * file may then be overwritten on the device, a second operator request raises the version, and
 * the patcher runs again. Network calls run on background threads and every patcher call is posted
 * back to the UI thread. patch chains its steps through callbacks and hands the download's outcome
 * to a Consumer, which patchDelta uses to stop, patch again or report, while result and content
 * read back what ended up on disk and the patcher's version.
 */
package com.callalin.example;

import com.callalin.pub.bar.ServerInfo;
import com.callalin.pub.bar.NXPatcher;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.NPAccount;

/**
 * The delta patch job: a stored patch version updated by the diff of its changed file, which
 * the patcher decodes through its xdelta3 library; a diff that does not match the stored file is
 * refused and the whole file downloaded.
 */
public final class JobsPatchDelta {
    private JobsPatchDelta() {
    }

    /**
     * input "file;old content;new content[;content the stored file is changed to]": the operator
     * publishes the file's old version, then its new one; the game patches to each in turn (init,
     * checkResource, startDownload); where the stored file was changed on the device, the update's
     * diff is refused and the game patches again.
     */
    static void patchDelta(ExampleGame game, NPAccount account, String input) {
        // The limit -1 keeps trailing empty fields, so "a.txt;v1;" still gives three entries with
        // an empty new content; args[1] and args[2] are read on the background thread below, so
        // fewer than three fields ends that thread there.
        String[] args = input.split(";", -1);
        String name = args[0].trim();
        // The server URL and the patcher config are both set before any thread starts, so every
        // later patch call in this job sees them.
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        ServerInfo.PATCH.setServerUrl(server);
        NXPatcher.setConfig(NXPatcher.Config.make("v4gb"));
        // The operator request is blocking HTTP, so it runs off the UI thread; the first patch is
        // posted only after it returns, so the patcher never checks before the server holds the
        // new content.
        new Thread(() -> {
            game.print("operator", ExampleUserProviders.http(server + "/patcher/operator/delta",
                    "file=" + encode(name) + "&old=" + encode(args[1]) + "&new=" + encode(args[2])));
            // First pass: a non-null error means the download failed, so the job ends here and the
            // file is neither changed nor bumped.
            game.runOnUiThread(() -> patch(game, account, stored -> {
                if (stored != null) {
                    game.done();
                    return;
                }
                // The optional fourth field overwrites the downloaded file at the patcher's own
                // path, so the next update's diff no longer fits what is stored; e.g.
                // "a.txt;v1;v2;local" leaves "local" in a.txt before the version bump.
                if (args.length > 3) {
                    try {
                        Files.write(Paths.get(NXPatcher.getFilePath(game, name)), args[3].getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // A failed write ends the job with the exception text, and the second pass
                        // never runs.
                        game.done("change", String.valueOf(e));
                        return;
                    }
                    game.print("changed on the device", content(game, name));
                }
                // The version bump to 11 is blocking HTTP too, so the second patch is posted only
                // once the server has answered.
                new Thread(() -> {
                    game.print("operator", ExampleUserProviders.http(server + "/patcher/operator/version", "version=11"));
                    game.runOnUiThread(() -> patch(game, account, updated -> {
                        // Null covers both a clean download and a check that found nothing to
                        // download, since patch passes null in either case.
                        if (updated == null) {
                            result(game, name);
                        } else {
                            // the file the diff was refused for is gone: the patch again downloads it whole
                            patch(game, account, again -> result(game, name));
                        }
                    }));
                }).start();
            }));
        }).start();
    }

    /** initPatcher, checkResource and startDownload; prints what is to download and what came, then hands on the download's error (null: none). */
    private static void patch(ExampleGame game, NPAccount account, Consumer<NXPatcher.Error> next) {
        // initPatcher must succeed before checkResource; a failed init ends the whole job and next
        // is never called, so the caller's chain stops as well.
        account.initPatcher((isInit, error) -> {
            if (!isInit) {
                game.done("init", String.valueOf(error));
                return;
            }
            // Progress reports are ignored; only the final result drives the next step.
            NXPatcher.checkResource(game, null, new NXPatcher.ICheckResourceHandler() {
                @Override
                public void onCheckResourceProgress(int allCount, int currentCount) {
                }

                @Override
                public void onCheckResourceResult(NXPatcher.PatchStatus status, NXPatcher.DownloadInformation info, NXPatcher.Error checkError) {
                    // Everything after the check, including the caller's next, is posted to the UI
                    // thread, the same thread patch itself is called on.
                    game.runOnUiThread(() -> {
                        if (checkError != null) {
                            game.done("checkResource", String.valueOf(checkError));
                            return;
                        }
                        game.print("checkResource", status.getStatus() + ", version " + info.getTargetPatchVersion() + ": "
                                + info.getCurrentDownloadSize().getTotalFileCount() + " file(s), "
                                + info.getCurrentDownloadSize().getTotalByte() + " bytes to download");
                        // Any status other than UpdateNeeded counts as success with nothing to
                        // fetch, so next gets null just as it does after a clean download.
                        if (status.getStatus() != NXPatcher.Status.Patch.UpdateNeeded) {
                            next.accept(null);
                            return;
                        }
                        // next is handed to JobsPatchAds.printDownload, so the download's outcome
                        // reaches next through that handler and not from here.
                        NXPatcher.startDownload(game, JobsPatchAds.printDownload(game, next));
                    });
                }
            });
        });
    }

    /** The stored file's content and the version the patcher stands at. */
    private static void result(ExampleGame game, String name) {
        // The file is printed before the version check, so the on-disk content shows even when the
        // check reports an error; that error is appended after the status.
        game.print("file", content(game, name));
        NXPatcher.checkPatchVersion(game, (String[]) null, (status, error) -> game.runOnUiThread(() ->
                game.done("checkPatchVersion", status.getStatus() + (error == null ? "" : " " + error))));
    }

    /**
     * Reads the whole stored file as UTF-8. An IOException or RuntimeException, such as one for a
     * missing file, comes back as its text instead of being thrown, so printing never breaks the
     * job.
     */
    private static String content(ExampleGame game, String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(NXPatcher.getFilePath(game, name))), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return String.valueOf(e);
        }
    }

    /**
     * Form-encodes each value as UTF-8 so that '&', '=' or spaces in the content cannot split the
     * operator's form body.
     */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
