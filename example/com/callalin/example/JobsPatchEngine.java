/*
 * Plays the engine's side of a patch. It configures a JavaNXPatcher as an engine would, then calls
 * init, checkBuild, checkPatchVersion, checkResource, an optional startDownload, verifyResource
 * for each group and validateResource, in that order. Each call is posted to the UI thread while a
 * background thread polls PatcherEngine's callback record until that step's ending callback shows
 * up, so the steps run strictly one after another. Recorded callbacks are text of the form
 * name(arg, arg, ...), and succeeded and arguments parse that text to decide whether to go on.
 */
package com.callalin.example;

import com.callalin.patcher.JavaNXPatcher;
import com.callalin.pub.bar.ServerInfo;

import java.util.ArrayList;
import java.util.List;

import standin.patcher.PatcherEngine;

/**
 * The job patch.engine: the engine's part of the patch, as the engine drives the patcher
 * through JavaNXPatcher, and what the engine got back through its native callbacks (the engine's
 * patcher library, a stand-in here, records them).
 */
public final class JobsPatchEngine {
    private JobsPatchEngine() {
    }

    /**
     * input: the groups, e.g. "default,extra" (empty: the default group). The engine's settings,
     * init, checkBuild, checkPatchVersion and checkResource of the groups, startDownload where the
     * check finds an update, then verifyResource of each group and validateResource.
     */
    static void patchEngine(ExampleGame game, String input) {
        // the patch servers are the stand-in server too
        ServerInfo.PATCH.setServerUrl(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER));
        // Blank input gives null, which the patcher calls receive as is; otherwise the list is
        // split on commas with the spaces around them dropped, so "default , extra" gives
        // [default, extra].
        String[] groups = input.trim().isEmpty() ? null : input.trim().split("\\s*,\\s*");
        JavaNXPatcher patcher = new JavaNXPatcher();
        // the engine's settings: the app id, the rest ("" or 0: not set) as the patcher has them
        patcher.setConfig(false, "v4gb", true, "", "", "", "", false, "", "", 0, 1f, true, "");
        game.print("getConfig", patcher.getConfig());
        // step blocks for up to 30 seconds, so the sequence runs on its own thread and leaves the
        // UI thread free to make the calls.
        new Thread(() -> {
            // Only init, checkResource and a needed download stop the run on failure; checkBuild
            // and checkPatchVersion are printed, but their outcome does not gate the later steps.
            if (!succeeded(step(game, "init", () -> patcher.init(game), "nativePatcherInitResult"))) {
                game.done();
                return;
            }
            step(game, "checkBuild", () -> patcher.checkBuild(game), "nativeCheckBuildResult");
            step(game, "checkPatchVersion", () -> patcher.checkPatchVersion(game, groups), "nativeCheckPatchVersionResult");
            String checked = step(game, "checkResource", () -> patcher.checkResource(game, groups, false), "nativeCheckResourceResult");
            if (!succeeded(checked)) {
                game.done();
                return;
            }
            // its ninth argument is the patch status, 1 where an update is needed
            if (arguments(checked).get(8).equals("1")
                    && !succeeded(step(game, "startDownload", () -> patcher.startDownload(game), "nativeNewOnComplete"))) {
                game.done();
                return;
            }
            // With no groups given, verifyResource still runs once, for "default".
            for (String group : groups == null ? new String[] {"default"} : groups) {
                // verifyResource can end with either a result or an error callback, so both names
                // count as its end.
                step(game, "verifyResource " + group, () -> patcher.verifyResource(game, group), "nativeCheckVersionOnResult", "nativeCheckVersionOnError");
            }
            // validateResource gets the same settings that setConfig was given above.
            step(game, "validateResource", () -> patcher.validateResource(game, false, "v4gb", true, "", "", "", "", false, "", "", 0, 1f, true, ""),
                    "nativeValidateResourceResult");
            game.done();
        }).start();
    }

    /**
     * Makes the engine's call on the main thread, waits for the callback that ends it (one of
     * the names), prints every callback the engine got since the call and returns the last
     * (null where none came within 30 seconds).
     */
    private static String step(ExampleGame game, String step, Runnable call, String... ends) {
        // The count taken before the call marks where this step's callbacks begin, so a callback
        // from an earlier step is never taken for this one's end.
        int before = PatcherEngine.callCount();
        game.runOnUiThread(call);
        String end = null;
        // 300 polls of 100 ms give the 30-second limit. The loop stops after the first poll that
        // finds an ending callback; if several arrive in one poll, the last matching one wins.
        for (int i = 0; i < 300 && end == null; i++) {
            pause(100);
            for (String got : PatcherEngine.since(before)) {
                for (String name : ends) {
                    // Matching the name plus "(" stops a callback name from matching a longer name
                    // that begins with it.
                    if (got.startsWith(name + "(")) {
                        end = got;
                    }
                }
            }
        }
        game.print("engine got (" + step + ")", end == null ? "no answer" : PatcherEngine.since(before));
        return end;
    }

    /** A callback without an error: its error code 0 and message null (and, for init, its result true). */
    private static boolean succeeded(String call) {
        // Success means the recorded text ends in ", 0, null)". An init whose first argument is
        // false fails even with code 0.
        return call != null && call.endsWith(", 0, null)") && !call.startsWith("nativePatcherInitResult(false");
    }

    /** The arguments of a recorded callback, an array as one. */
    private static List<String> arguments(String call) {
        List<String> args = new ArrayList<>();
        // Drops the name and the outer parentheses, then splits on ", " except inside square
        // brackets, so "f(x, [a, b], 0)" gives x, [a, b] and 0.
        for (String arg : call.substring(call.indexOf('(') + 1, call.length() - 1).split(", (?![^\\[]*\\])")) {
            args.add(arg);
        }
        return args;
    }

    /** Waits on the calling thread (the host's clock, SystemClock, does not move by itself here). */
    private static void pause(long millis) {
        try {
            // Restores the interrupt flag; step's polling loop still runs on to its limit.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
