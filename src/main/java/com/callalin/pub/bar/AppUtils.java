/*
 * Static helpers that read facts about the app and device from the Context, the PackageManager,
 * Locale, Build and system services. Most turn a failure into a fallback value (0, "", -1,
 * "unknown" or false) instead of throwing; getSystemProperty is the exception. Several methods are
 * plain aliases, so the aliases and their targets always agree. The patch version helpers delegate
 * to PatchFileStore. The network and market helpers read NXPatcher's config. validatePatchGroups
 * copies the stored versions before it writes the new pending ones.
 */
package com.callalin.pub.bar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.Set;

/**
 * App, device and stored-version facts the patcher reads: build number and names, language and
 * country, network, battery and memory, the patch version stored per group.
 */
class AppUtils {
    private static final String SDK_VERSION = "3.6.0";

    private AppUtils() {
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    static String getAppId(Context context) {
        return context.getPackageName();
    }

    static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        // With no label, the package name is used as the app name.
        return label == null ? context.getPackageName() : label.toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 fetch only the basic package info. Any exception gives null, which the
            // callers turn into 0 or "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    static int getBuildNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Aliases of getBuildNumber and getBuildVersionName, so each pair returns the same value.
     */
    static int getVersionCode(Context context) {
        return getBuildNumber(context);
    }

    static String getBuildVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    static String getBuildVersion(Context context) {
        return getBuildVersionName(context);
    }

    static String getVersionName(Context context) {
        return getBuildVersionName(context);
    }

    static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getLanguage() {
        return getDefaultLanguage();
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    static String getCountryCode() {
        return getCountry();
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The store that installed the app, or "unknown". */
    static String getMarketCode(Context context) {
        String installer = null;
        try {
            // A failure of the lookup is swallowed; a null or empty installer, for example on an
            // app with no recorded installer, becomes "unknown".
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception ignored) {
        }
        return TextUtils.isEmpty(installer) ? "unknown" : installer;
    }

    /** Reads the advertising id; blocks, so never from the main thread. Empty when unavailable. */
    static String getAdvertisingId(Context context) {
        try {
            // Throwable is caught, not only Exception, so errors such as a missing class also give
            // "".
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info == null || info.getId() == null ? "" : info.getId();
        } catch (Throwable e) {
            return "";
        }
    }

    static String getAdId(Context context) {
        return getAdvertisingId(context);
    }

    static Intent getBatteryStatusIntent(Context context) {
        // With a null receiver, registerReceiver returns the last sticky battery broadcast without
        // registering anything; it is null when there is none.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    static int getBatteryState(Intent intent) {
        // -1 means either no intent or no status extra.
        return intent == null ? -1 : intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    static float getBatteryLevel(Intent intent) {
        if (intent == null) {
            return -1f;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 and scale 100 give 0.45. A missing level or a scale of 0 gives -1 and
        // avoids a division by zero.
        return level < 0 || scale <= 0 ? -1f : level / (float) scale;
    }

    static long getFreeMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; 0 is returned only when no ActivityManager is found.
        return memoryInfo.availMem;
    }

    static String getSystemProperty(String key) throws Exception {
        // Calls the static get of the hidden SystemProperties class by reflection, with a null
        // receiver. Unlike the other helpers, any failure is thrown to the caller.
        return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
    }

    static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A connected network, and when the config forbids cellular, one that is not cellular. */
    static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            // With no active network, or one not connected, the answer is false before the config
            // is consulted.
            return false;
        }
        if (!NXPatcher.getConfig().getAllowCellular()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // When cellular is not allowed, the active network must not use cellular transport:
            // Wi-Fi gives true, mobile data gives false, and unknown capabilities count as
            // allowed.
            return caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        return true;
    }

    /** Opens the store page of the app: the configured market URL, else the market details page. */
    static boolean openMarket(Context context) {
        if (context == null) {
            return false;
        }
        String url = NXPatcher.getConfig().getMarketUrl();
        if (TextUtils.isEmpty(url)) {
            // An empty configured URL falls back to a market details link for this package.
            url = "market://details?id=" + context.getPackageName();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a context that is not an Activity, such as the application context,
            // start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure to start the activity, such as no app to handle the URI, gives false.
            return false;
        }
    }

    /** The patch version installed for the group, 0 when none. */
    static int getCurrentGroupVersion(Context context, String group) {
        return PatchFileStore.getVersion(context, group);
    }

    static int getPatchVersion(Context context, String group) {
        return getCurrentGroupVersion(context, group);
    }

    /** The version a started download of the group is headed for, 0 when none is pending. */
    static int getPausedVersion(Context context, String group) {
        return PatchFileStore.getTempVersion(context, group);
    }

    /** The lowest installed version of the groups (of the default group when none are named). */
    static int getGroupsPatchVersion(Context context, String[] groups) {
        if (context == null) {
            return 0;
        }
        if (groups == null || groups.length == 0) {
            return getCurrentGroupVersion(context, NXPatcher.DEFAULT_GROUP_NAME);
        }
        // Starts at MAX_VALUE so the first group always sets it. Example: groups at versions 3 and
        // 5 give 3, and any group with none installed drags the result to 0.
        int lowest = Integer.MAX_VALUE;
        for (String group : groups) {
            lowest = Math.min(lowest, getCurrentGroupVersion(context, group));
        }
        return lowest;
    }

    /** Records version as the pending version of each group, keeping the other groups' versions. */
    static boolean saveVersion(Context context, int version, Set<String> groups) {
        boolean saved = true;
        for (String group : groups) {
            // &= does not short-circuit, so every group is saved even after one fails; true,
            // false, true gives false. groups must not be null.
            saved &= PatchFileStore.saveVersion(context, version, group);
        }
        return saved;
    }

    /** Before a download: copies the installed versions, then marks the groups as headed for version. */
    static boolean validatePatchGroups(Context context, int version, Set<String> groups) {
        if (groups == null || groups.isEmpty()) {
            // A null or empty set returns false before any stored version is touched.
            return false;
        }
        PatchFileStore.resaveVersions(context);
        return saveVersion(context, version, groups);
    }

    /** Makes sure the temp folder the download writes into exists. */
    static void prepareDownload(Context context) {
        // mkdirs also creates missing parent folders. Its result is ignored, so a folder that
        // already exists is not treated as a failure.
        PatchFileStore.getTempFile(context, null).mkdirs();
    }
}
