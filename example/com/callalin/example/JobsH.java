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
import com.callalin.pub.bar.AppInfo2;
import com.callalin.pub.bar.NXPatcher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kr.co.callalin.npaccount.NPAccount;

/**
 * Part H's jobs in the example game, each as the game would call it: the patch download, ad
 * events, guarded values.
 */
final class JobsH {
    private JobsH() {
    }

    /** input: the groups to patch, e.g. "default,extra" (empty: the default group). */
    static void patch(ExampleGame game, NPAccount account, String input) {
        // the patch servers are the stand-in server too
        AppInfo2.PATCH.setServerUrl(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER));
        NXPatcher.setConfig(NXPatcher.Config.make("v4gb"));
        String[] groups = input.isEmpty() ? null : input.split(",");
        account.initPatcher((isInit, error) -> {
            game.print("init", isInit ? "patch data ready" : String.valueOf(error));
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
                    check.put("status", status == null ? null : status.getStatus().toString());
                    check.put("error", checkError == null ? null : checkError.toString());
                    if (info != null) {
                        check.put("targetPatchVersion", info.getTargetPatchVersion());
                        check.put("totalByte", info.getTotalByte());
                        check.put("totalFileCount", info.getTotalFileCount());
                        check.put("downloadedByte", info.getDownloadedByte());
                    }
                    if (status == null || status.getStatus() != NXPatcher.Status.Patch.UpdateNeeded) {
                        game.done("check", check);
                        return;
                    }
                    game.print("check", check);
                    NXPatcher.startDownload(game, new NXPatcher.IDownloadHandler() {
                        @Override
                        public void onDownloadProgress(NXPatcher.DownloadInformation downloadInformation) {
                        }

                        @Override
                        public void onFileDownloaded(String fileName, String filePath) {
                            game.print("stored", fileName);
                        }

                        @Override
                        public void onComplete(Map<String, String> resultFiles, int patchVersion, NXPatcher.Error downloadError) {
                            Map<String, Object> result = new LinkedHashMap<>();
                            result.put("patchVersion", patchVersion);
                            result.put("error", downloadError == null ? null : downloadError.toString());
                            result.put("files", resultFiles == null ? null : new TreeMap<>(resultFiles).keySet());
                            game.done("download", result);
                        }
                    });
                }
            });
        });
    }

    /** input: an event name, or "purchase:product,price,currency". */
    static void ads(ExampleGame game, NPAccount account, String input) {
        account.initAds();
        game.print("partners found", NXAds.getNXAdsInfo(game).get("isExistSDK"));
        String event;
        if (input.startsWith("purchase:")) {
            String[] p = input.substring("purchase:".length()).split(",");
            NXAds.trackingPurchase(game, p[0], Double.parseDouble(p[1]), p[2]);
            event = "PURCHASE";
        } else {
            NXAds.trackingEvent(game, input);
            event = input.trim().toUpperCase(java.util.Locale.ENGLISH);
        }
        // an adapter that takes a (non-repeating) event records it
        Map<String, Object> taken = new TreeMap<>();
        SharedPreferences sent = game.getSharedPreferences("NXADS", 0);
        for (String key : sent.getAll().keySet()) {
            if (key.endsWith("(" + event + ")")) {
                taken.put(key.substring(0, key.indexOf('(')), true);
            }
        }
        game.done("event " + event + " taken by", taken);
    }

    /** input: type:value+added pairs, e.g. "int:1000+24,float:1.5+0.25,short:32767+1". */
    static void guard(ExampleGame game, String input) {
        Map<String, Object> read = new LinkedHashMap<>();
        for (String item : input.split(",")) {
            String[] typeAndValues = item.trim().split(":");
            String[] values = typeAndValues[1].split("\\+");
            NgsmSecuData holder = holder(typeAndValues[0], values);
            read.put(item.trim(), holder.getData());
            holder.releaseData();
            read.put(item.trim() + " after release, set", holder.setData(value(typeAndValues[0], values[0])));
        }
        game.done("read back", read);
    }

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
        if (values.length > 1) {
            holder.addData(value(type, values[1]));
        }
        return holder;
    }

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
