/*
 * Holds the patcher, ads and value-guard jobs of the example game. The patch jobs point the patch
 * server at the server from the intent, set the patcher config, call initPatcher, and then chain
 * NXPatcher calls: each step starts from the previous step's listener, usually after moving onto
 * the main thread with runOnUiThread. The ad jobs fire events and then read back what each partner
 * recorded, from shared preferences and from partner SDK state, polling the Facebook queue on a
 * background thread. guard sets, adds to, reads and releases typed values in Ngsm holders. Every
 * job path ends with game.done.
 */
package com.callalin.example;

import android.content.SharedPreferences;

import com.callalin.mpub.ads.NXAds;
import com.callalin.ngsm.NgsmByte;
import com.callalin.ngsm.NgsmDouble;
import com.callalin.ngsm.NgsmFloat;
import com.callalin.ngsm.NgsmInt;
import com.callalin.ngsm.NgsmInt64;
import com.callalin.ngsm.NgsmSecuData;
import com.callalin.ngsm.NgsmShort;
import com.callalin.pub.bar.ServerInfo;
import com.callalin.pub.bar.NXPatcher;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kr.co.callalin.npaccount.NPAccount;

/**
 * The patch, ads and guard jobs in the example game, each as the game would call it: the patch download, ad
 * events, guarded values.
 */
public final class JobsPatchAds {
    private JobsPatchAds() {
    }

    /** input: the groups to patch, e.g. "default,extra" (empty: the default group). */
    static void patch(ExampleGame game, NPAccount account, String input) {
        // the patch servers are the stand-in server too
        ServerInfo.PATCH.setServerUrl(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER));
        NXPatcher.setConfig(NXPatcher.Config.make("v4gb"));
        // Empty input passes null rather than an empty array as the groups.
        String[] groups = input.isEmpty() ? null : input.split(",");
        account.initPatcher((isInit, error) -> {
            game.print("init", isInit ? "patch data ready" : String.valueOf(error));
            // When initialization fails, the job ends after printing the error and no check is
            // made.
            if (!isInit) {
                game.done();
                return;
            }
            NXPatcher.checkResource(game, groups, new NXPatcher.ICheckResourceHandler() {
                @Override
                public void onCheckResourceProgress(int allCount, int currentCount) {
                }

                @Override
                public void onCheckResourceResult(NXPatcher.PatchStatus status, NXPatcher.DownloadInformation info, NXPatcher.Error checkError) {
                    Map<String, Object> check = new LinkedHashMap<>();
                    // status and checkError may be null, and then null is printed. The size fields
                    // are added only when DownloadInformation is given.
                    check.put("status", status == null ? null : status.getStatus().toString());
                    check.put("error", checkError == null ? null : checkError.toString());
                    if (info != null) {
                        check.put("targetPatchVersion", info.getTargetPatchVersion());
                        check.put("totalByte", info.getTotalByte());
                        check.put("totalFileCount", info.getTotalFileCount());
                        check.put("downloadedByte", info.getDownloadedByte());
                    }
                    // Only UpdateNeeded leads to a download; any other status, or none at all,
                    // ends the job with the check as its result.
                    if (status == null || status.getStatus() != NXPatcher.Status.Patch.UpdateNeeded) {
                        game.done("check", check);
                        return;
                    }
                    game.print("check", check);
                    // The download's error is only printed by printDownload; the job ends either
                    // way.
                    NXPatcher.startDownload(game, printDownload(game, downloadError -> game.done()));
                }
            });
        });
    }

    /** input: the build the operator requires, "required[,latest]" (empty: none); the build check, then the market. */
    static void patchBuild(ExampleGame game, NPAccount account, String input) {
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        ServerInfo.PATCH.setServerUrl(server);
        NXPatcher.setConfig(NXPatcher.Config.make("v4gb"));
        // The operator call is blocking HTTP, so it runs on its own thread and only initPatcher is
        // posted back to the main thread.
        new Thread(() -> {
            if (!input.isEmpty()) {
                // The input is appended to itself so one build fills both fields: "5" becomes
                // "5,5", giving required 5 and latest 5, while "5,6" becomes "5,6,5,6", giving 5
                // and 6.
                String[] builds = (input + "," + input).split(",");
                game.print("operator", ExampleUserProviders.http(server + "/patcher/operator/build", "required=" + builds[0].trim() + "&latest=" + builds[1].trim()));
            }
            game.runOnUiThread(() -> account.initPatcher((isInit, error) -> {
                game.print("init", isInit ? "patch data ready" : String.valueOf(error));
                NXPatcher.checkBuild(game, (buildStatus, buildError) -> game.runOnUiThread(() -> {
                    game.print("checkBuild", buildStatus.getStatus() + (buildError == null ? "" : " " + buildError));
                    // The value moveToMarket returns is the job's final result, printed after the
                    // build check.
                    game.done("moveToMarket", NXPatcher.moveToMarket(game));
                }));
            }));
        }).start();
    }

    /**
     * input "groups;file": the patch version check of the groups, a download stopped after its
     * first file and resumed where files are left, then the file changed on the device, caught by
     * verifyResource and validateResource, then removeAllPatch and the version check again.
     */
    static void patchMore(ExampleGame game, NPAccount account, String input) {
        String[] args = input.split(";");
        String[] groups = args[0].split(",");
        ServerInfo.PATCH.setServerUrl(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER));
        NXPatcher.setConfig(NXPatcher.Config.make("v4gb"));
        account.initPatcher((isInit, error) -> {
            game.print("init", isInit ? "patch data ready" : String.valueOf(error));
            // The version check is only printed; checkResource runs whatever it answers.
            NXPatcher.checkPatchVersion(game, groups, (status, e) -> game.runOnUiThread(() -> {
                game.print("checkPatchVersion", status.getStatus() + (e == null ? "" : " " + e));
                NXPatcher.checkResource(game, groups, new NXPatcher.ICheckResourceHandler() {
                    @Override
                    public void onCheckResourceProgress(int allCount, int currentCount) {
                    }

                    @Override
                    public void onCheckResourceResult(NXPatcher.PatchStatus s, NXPatcher.DownloadInformation info, NXPatcher.Error checkError) {
                        // A check error ends the job before any download is started.
                        if (checkError != null) {
                            game.done("checkResource", String.valueOf(checkError));
                            return;
                        }
                        game.print("checkResource", s.getStatus() + ", " + info.getTotalFileCount() + " files");
                        // This download stops after its first file, and its end leads to resume
                        // with the file name from after the ';'. The files it hands on are not
                        // used.
                        NXPatcher.startDownload(game, downloads(game, "stopDownload", true, stopped -> resume(game, groups, args[1].trim())));
                    }
                });
            }));
        });
    }

    /** A download handler that prints each file stored and what the download gave (its version, error and files), then hands on its error on the main thread. */
    static NXPatcher.IDownloadHandler printDownload(ExampleGame game, java.util.function.Consumer<NXPatcher.Error> next) {
        return new NXPatcher.IDownloadHandler() {
            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation downloadInformation) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
                game.print("stored", fileName);
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error downloadError) {
                // The result is printed and next is called on the main thread, whichever thread
                // reports the completion.
                game.runOnUiThread(() -> {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("patchVersion", patchVersion);
                    result.put("error", downloadError == null ? null : downloadError.toString());
                    // Copying the keys into a TreeMap sorts the file names, so the printed list
                    // keeps a stable order.
                    result.put("files", resultFiles == null ? null : new TreeMap<>(resultFiles).keySet());
                    game.print("download", result);
                    next.accept(downloadError);
                });
            }
        };
    }

    /** A download handler that prints each file stored, stops the download after the first one if asked, and hands on the files at the end. */
    private static NXPatcher.IDownloadHandler downloads(ExampleGame game, String step, boolean stopAfterFirst, java.util.function.Consumer<Map<String, String>> next) {
        return new NXPatcher.IDownloadHandler() {
            // The flag lives in each handler, so stopDownload is asked only once even if more
            // files are stored before the stop takes hold.
            private boolean stopAsked;

            @Override
            public void onDownloadProgress(NXPatcher.DownloadInformation downloadInformation) {
            }

            @Override
            public void onFileDownloaded(String fileName, String filePath) {
                game.print("stored", fileName);
                if (stopAfterFirst && !stopAsked) {
                    stopAsked = true;
                    // The handler passes itself, so its onComplete still reports the stopped
                    // download's result.
                    NXPatcher.stopDownload(game, this);
                }
            }

            @Override
            public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error error) {
                game.runOnUiThread(() -> {
                    game.print(step, (error == null ? "complete" : error.toString()) + ", files " + (resultFiles == null ? null : new TreeMap<>(resultFiles).keySet()));
                    next.accept(resultFiles);
                });
            }
        };
    }

    /**
     * After the stop, the check of what is left: the download resumes where files are left; none
     * are where every file was in before the stop took hold (the check then stores them as Latest;
     * a resume would answer 80119 after a completed download, and never where the files wait in
     * the temp folder). Then the file's change.
     */
    private static void resume(ExampleGame game, String[] groups, String name) {
        NXPatcher.checkResource(game, groups, new NXPatcher.ICheckResourceHandler() {
            @Override
            public void onCheckResourceProgress(int allCount, int currentCount) {
            }

            @Override
            public void onCheckResourceResult(NXPatcher.PatchStatus s, NXPatcher.DownloadInformation info, NXPatcher.Error checkError) {
                game.runOnUiThread(() -> {
                    if (checkError != null) {
                        game.done("checkResource", String.valueOf(checkError));
                    } else if (s.getStatus() == NXPatcher.Status.Patch.UpdateNeeded) {
                        // The count of files left comes from getCurrentDownloadSize, not from the
                        // total of the whole patch.
                        game.print("checkResource", s.getStatus() + ", " + info.getCurrentDownloadSize().getTotalFileCount() + " file(s) left");
                        // The resumed download is not stopped, and its end leads to the file
                        // change whatever files it reports.
                        NXPatcher.resumeDownload(game, downloads(game, "resumeDownload", false, files -> changed(game, groups, name)));
                    } else {
                        game.print("checkResource", s.getStatus() + ", no file left");
                        changed(game, groups, name);
                    }
                });
            }
        });
    }

    /** The file stored changes on the device after the download; the checks catch it; then all patch data goes. */
    private static void changed(ExampleGame game, String[] groups, String name) {
        String path = NXPatcher.getFilePath(game, name);
        // Without a stored file at the patcher's path for that name, there is nothing to change,
        // so the job ends.
        if (path == null || !new java.io.File(path).isFile()) {
            game.done("changed", name + " is not stored");
            return;
        }
        // The writer opens in append mode, so the old bytes stay and seven characters are added to
        // the end of the file.
        try (java.io.FileWriter out = new java.io.FileWriter(path, true)) {
            out.write("changed");
        } catch (java.io.IOException e) {
            game.done("change", String.valueOf(e));
            return;
        }
        game.print("changed", path);
        // verifyResource answers through onResult or onError. Only the onResult path goes on to
        // validateResource, removeAllPatch and the last version check.
        NXPatcher.verifyResource(game, new NXPatcher.ICheckVersionResultHandler() {
            @Override
            public void onResult(NXPatcher.PatchInformation patchInfo) {
                game.runOnUiThread(() -> {
                    game.print("verifyResource", patchInfo.getPatchStatus() + ", " + patchInfo.getCurrentDownloadSize().getTotalFileCount() + " file(s) to download again");
                    NXPatcher.validateResource(game, NXPatcher.getConfig(), new NXPatcher.IValidateResourceHandler() {
                        @Override
                        public void onValidateResourceResult(NXPatcher.Error error) {
                            game.runOnUiThread(() -> {
                                game.print("validateResource", String.valueOf(error));
                                NXPatcher.removeAllPatch(game);
                                // The version check after removeAllPatch shows the patch state
                                // once all patch data is gone, and it ends the job.
                                NXPatcher.checkPatchVersion(game, groups, (status, e) -> game.runOnUiThread(() ->
                                        game.done("after removeAllPatch, checkPatchVersion", status.getStatus() + (e == null ? "" : " " + e))));
                            });
                        }

                        @Override
                        public void onValidateResourceProgress(int allCount, int currentCount) {
                        }
                    });
                });
            }

            @Override
            public void onProgress(int allCount, int currentCount) {
            }

            @Override
            public void onError(NXPatcher.Error error) {
                // A verify error ends the job directly from the listener's thread, without
                // runOnUiThread.
                game.done("verifyResource", String.valueOf(error));
            }
        });
    }

    /** input: an event name, or "purchase:product,price,currency". */
    static void ads(ExampleGame game, NPAccount account, String input) {
        // initAds comes first so getNXAdsInfo below reports the partners that were set up.
        account.initAds();
        game.print("partners found", NXAds.getNXAdsInfo(game).get("isExistSDK"));
        String event;
        if (input.startsWith("purchase:")) {
            // For "purchase:gem,1.99,USD", p is [gem, 1.99, USD], and the price is parsed as the
            // double 1.99.
            String[] p = input.substring("purchase:".length()).split(",");
            NXAds.trackingPurchase(game, p[0], Double.parseDouble(p[1]), p[2]);
            event = "PURCHASE";
        } else {
            NXAds.trackingEvent(game, input);
            // Upper-casing with Locale.ENGLISH makes the name match the stored keys whatever the
            // device locale; under a Turkish locale "login" would not become "LOGIN".
            event = input.trim().toUpperCase(java.util.Locale.ENGLISH);
        }
        // an adapter that takes a (non-repeating) event records it; a purchase, sent every time, is
        // seen where the partners got it
        Map<String, Object> taken = new TreeMap<>();
        SharedPreferences sent = game.getSharedPreferences("NXADS", 0);
        for (String key : sent.getAll().keySet()) {
            // A key such as "ADJUST(LOGIN)" matches the event LOGIN, and the text before its first
            // '(' becomes the name in taken.
            if (key.endsWith("(" + event + ")")) {
                taken.put(key.substring(0, key.indexOf('(')), true);
            }
        }
        if (!event.equals("PURCHASE")) {
            game.done("event " + event + " taken by", taken);
            return;
        }
        for (com.adjust.sdk.AdjustEvent e : com.adjust.sdk.Adjust.getTrackedEvents()) {
            // Only Adjust events that carry revenue count as a purchase.
            if (e.revenue != null) {
                taken.put("ADJUST", e.eventToken + " " + e.revenue + " " + e.currency + " " + e.callbackParameters);
            }
        }
        List<String> tnk = com.tnkfactory.ad.TnkSession.getReports(), adwords = com.google.ads.conversiontracking.AdWordsConversionReporter.getConversions();
        // Only the last TNK report is looked at, and it counts only when it starts with
        // buyCompleted.
        if (!tnk.isEmpty() && tnk.get(tnk.size() - 1).startsWith("buyCompleted")) taken.put("TNK", tnk.get(tnk.size() - 1));
        if (!adwords.isEmpty() && adwords.get(adwords.size() - 1).split(" ").length == 4) taken.put("ADWORDS", adwords.get(adwords.size() - 1)); // with its currency: a purchase
        // The Facebook check runs last because it answers asynchronously, so game.done is called
        // from its listener with every partner found so far.
        facebookEvent(game, "fb_mobile_purchase", facebook -> {
            if (facebook != null) {
                taken.put("FACEBOOK", facebook.toString());
            }
            game.done("event " + event + " taken by", taken);
        });
    }

    /** The Facebook SDK queues its events: they are written out and read back until one of the name comes (null after 20 seconds); answers on the main thread. */
    public static void facebookEvent(android.app.Activity game, String name, java.util.function.Consumer<org.json.JSONObject> found) {
        new Thread(() -> {
            org.json.JSONObject event = null;
            // 200 tries of 100 ms each bound the wait at about 20 seconds; the loop stops after
            // the first pass that finds the name.
            for (int i = 0; i < 200 && event == null; i++) {
                // Queued events are written to disk first, so the read below can see them.
                com.facebook.appevents.AppEventQueue.persistToDisk();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without ever calling found.
                    return;
                }
                com.facebook.appevents.PersistedEvents queued;
                synchronized (com.facebook.appevents.AppEventStore.class) { // not while the SDK's thread writes the file (a half-written file is read as none, and deleted)
                    queued = com.facebook.appevents.AppEventDiskStore.readAndClearStore();
                }
                for (com.facebook.appevents.AccessTokenAppIdPair app : queued.keySet()) {
                    for (com.facebook.appevents.AppEvent e : queued.get(app)) {
                        if (e.getName().equals(name)) {
                            // When several events in one pass share the name, the last one read is
                            // kept.
                            event = e.getJSONObject();
                        }
                    }
                }
            }
            // This copy exists because event is reassigned in the loop, so the lambda needs an
            // effectively final variable.
            org.json.JSONObject answer = event;
            game.runOnUiThread(() -> found.accept(answer));
        }).start();
    }

    /**
     * input "userId,nexonDeviceId,pushToken,debug|release,event": the ids the game hands the ads
     * module (debug mode before it starts, as JavaNXAds is called), then an event; prints what the
     * partners that take them got.
     */
    static void adsIds(ExampleGame game, NPAccount account, String input) {
        // The fields are userId, nexonDeviceId, pushToken, debug or release, and event, at indexes
        // 0 to 4.
        String[] args = input.split(",");
        com.callalin.ads.JavaNXAds ads = new com.callalin.ads.JavaNXAds();
        ads.setDebugMode("debug".equals(args[3].trim()));
        account.initAds();
        ads.setUserID(args[0]);
        NXAds.setNexonDeviceID(args[1]);
        ads.setDeviceToken(game, args[2]);
        ads.trackEvent(game, args[4]);
        Map<String, Object> adjust = new LinkedHashMap<>();
        adjust.put("environment", com.adjust.sdk.Adjust.getConfig().getEnvironment());
        adjust.put("pushToken", com.adjust.sdk.Adjust.getPushToken());
        List<com.adjust.sdk.AdjustEvent> events = com.adjust.sdk.Adjust.getTrackedEvents();
        // The last tracked Adjust event is taken to be the one trackEvent just sent.
        adjust.put("event", events.get(events.size() - 1).eventToken + " " + events.get(events.size() - 1).callbackParameters);
        game.print("ADJUST", adjust);
        // The FACEBOOK entry of keyBundle maps upper-cased event names to the names looked for in
        // the Facebook queue.
        Map<?, ?> facebookIds = (Map<?, ?>) ((Map<?, ?>) NXAds.getNXAdsInfo(game).get("keyBundle")).get("FACEBOOK");
        Object facebookName = facebookIds.get(args[4].trim().toUpperCase(java.util.Locale.ENGLISH));
        // For an event with no mapping, String.valueOf gives "null"; no event has that name, so
        // the wait runs its full 20 seconds and the printed event is null.
        facebookEvent(game, String.valueOf(facebookName), facebook -> {
            Map<String, Object> seen = new LinkedHashMap<>();
            seen.put("debug", com.facebook.FacebookSdk.isDebugEnabled());
            seen.put("event", facebook == null ? null : facebook.opt("_eventName") + " uid=" + facebook.opt("uid"));
            game.done("FACEBOOK", seen);
        });
    }

    /** input: type:value+added pairs, e.g. "int:1000+24,float:1.5+0.25,short:32767+1". */
    static void guard(ExampleGame game, String input) {
        Map<String, Object> read = new LinkedHashMap<>();
        for (String item : input.split(",")) {
            String[] typeAndValues = item.trim().split(":");
            // For "int:1000+24" the type is int and values is ["1000", "24"]; the holder is set to
            // 1000 and addData is given 24.
            String[] values = typeAndValues[1].split("\\+");
            NgsmSecuData holder = holder(typeAndValues[0], values);
            read.put(item.trim(), holder.getData());
            holder.releaseData();
            // After releaseData the first value is set again, and setData's return value is
            // printed.
            read.put(item.trim() + " after release, set", holder.setData(value(typeAndValues[0], values[0])));
        }
        game.done("read back", read);
    }

    /**
     * Any type not listed, such as "foo", uses NgsmInt, just as value falls back to
     * Integer.parseInt.
     */
    @SuppressWarnings("unchecked")
    private static NgsmSecuData holder(String type, String[] values) {
        NgsmSecuData holder;
        switch (type) {
            case "byte": holder = new NgsmByte(); break;
            case "short": holder = new NgsmShort(); break;
            case "long": holder = new NgsmInt64(); break;
            case "float": holder = new NgsmFloat(); break;
            case "double": holder = new NgsmDouble(); break;
            default: holder = new NgsmInt();
        }
        holder.setData(value(type, values[0]));
        // Only values[0] and values[1] are used; any further "+" parts are ignored.
        if (values.length > 1) {
            holder.addData(value(type, values[1]));
        }
        return holder;
    }

    /**
     * Each type is parsed to its matching boxed type, so "32767+1" with short gives two Shorts.
     * Text that does not parse throws NumberFormatException.
     */
    private static Object value(String type, String text) {
        switch (type) {
            case "byte": return Byte.parseByte(text);
            case "short": return Short.parseShort(text);
            case "long": return Long.parseLong(text);
            case "float": return Float.parseFloat(text);
            case "double": return Double.parseDouble(text);
            default: return Integer.parseInt(text);
        }
    }
}
