/*
 * Classifies the running device as a real device or an emulator. The result is NoEmulator, a
 * display name such as Bluestacks or Nox, a raw feature or package string, or Unknown_Emulator.
 * detectEmulator first maps the current home-screen package to a known name, then tries
 * Build-property checks, then weighs x86 ABI, root signs, and baseband against telephony type.
 * When a device is judged an emulator but not yet named, detectEmulatorFeature gathers candidates
 * from sensor descriptions and installed launcher apps, and filterEumlatorInfo reduces them to
 * one. The only state is the singleton's fixed lookup arrays; every check reads Build, system
 * services or the file system.
 */
package com.callalin.nexonanalyticssdk.feature.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An enum with one constant, so INSTANCE is the process-wide singleton and getInstance simply
 * returns it.
 */
public enum NxEmulatorInfo {
    INSTANCE;
    public static NxEmulatorInfo getInstance() {
        return INSTANCE;
    }

    /**
     * detectEmulator returns this when no check marks the device as an emulator; the NAME_ values
     * equal the literal names the lookup methods return.
     */
    public static final String VALUE_NO_EMULATOR = "NoEmulator";
    public static final String NAME_EMULATOR_BLUESTACKS = "Bluestacks";
    public static final String NAME_EMULATOR_MOMO = "Momo";
    public static final String NAME_EMULATOR_LDPLAYER= "Ldplayer";
    public static final String NAME_EMULATOR_GENYMOTION = "Genymotion";
    public static final String NAME_EMULATOR_MEMU = "Memu";
    public static final String NAME_EMULATOR_NOX = "Nox";
    public static final String NAME_EMULATOR_AOSP= "Aosp";
    public static final String NAME_EMULATOR_UNKNOWN = "Unknown_Emulator";

    /**
     * getEmulatorType searches for these lowercase substrings in this order and keeps the first
     * match, so mmstore is tested before momo.
     */
    private String[] emulatorFeatures = {"bluestacks", "mmstore", "momo", "ldplayer", "nox", "genymotion", "aosp"};
    /**
     * checkForBinary treats each entry as a directory and joins it with a file name, e.g.
     * /system/xbin/ plus su gives /system/xbin/su.
     */
    private String[] binaryPaths = {"/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/system/app/Superuser.apk",
            "/cache",
            "/data",
            "/dev"};

    /**
     * getGeneralEmulatorName matches these by substring, so any package containing com.vphone maps
     * to Nox.
     */
    public static final String PACKAGE_LAUNCHER_NOX = "com.vphone";
    public static final String PACKAGE_LAUNCHER_MEMU = "com.microvirt";
    public static final String PACKAGE_LAUNCHER_LDPLAYER = "com.ldmnq";
    public static final String PACKAGE_LAUNCHER_BLUESTACKS = "com.bluestacks";

    /**
     * A single matching Build property is enough to return true.
     */
    public boolean checkBasicEmulator() {

        //if you want other more check you can press fingerprint, model, manufacturer,. etc
        final boolean buildCheck = Build.FINGERPRINT.startsWith("generic")
                || (Build.MODEL.contains("google_sdk")
                || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86"))
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("vbox86"))
                || (Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.equals("sdk_x86")
                || Build.PRODUCT.equals("vbox86p")
                || Build.MODEL.contains("x86"));

        if (buildCheck)
            return true;

        // Brand and device must both start with generic; one alone does not count.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            return true;

        if ("google_sdk".equals(Build.PRODUCT))
            return true;

        return false;
    }

    /**
     * Matching on contains("x86") also catches x86_64.
     */
    public boolean checkCpuAbix86() {
        boolean hasX86CpuAbi = false;
        // SUPPORTED_ABIS is available from API 21; older releases expose only the primary and
        // secondary ABI fields.
        if (Build.VERSION.SDK_INT >= 21) {
            for (String abi : Build.SUPPORTED_ABIS) {
                NxLogcat.i("Check CPU Abi : " + abi);
                if (abi.contains("x86")) {
                    hasX86CpuAbi = true;
                    break;
                }
            }
        } else {
            String cpuAbi = Build.CPU_ABI;
            String cpuAbi2 = Build.CPU_ABI2;
            NxLogcat.i("Check CPU ABI : " + cpuAbi + ", CPU_ABI2 : " + cpuAbi2);

            if (cpuAbi.contains("x86") || cpuAbi2.contains("x86")) {
                hasX86CpuAbi = true;
            }
        }
        return hasX86CpuAbi;
    }

    /**
     * Checking For Binary file
     */
    public boolean checkForBinary(String filename) {
        boolean result = false;
        // The loop stops at the first path that exists; it returns false when no listed path holds
        // the file.
        for (String path : binaryPaths) {
            File file = new File(path, filename);
            boolean fileExist = file.exists();
            if (fileExist) {
                result = true;
                NxLogcat.i("file exist path : " + file + ", fileExist : " + fileExist);
                break;
            }
        }
        return result;
    }

    public boolean checkForSuBinary() {
        return checkForBinary("su");
    }

    public boolean checkRooting() {
        // Both checks run before being combined so that both results are logged; test-keys in
        // Build.TAGS or an su binary each count as rooted.
        boolean findTestKeys = detectTestKeys();
        boolean findSuBinary = checkForSuBinary();

        NxLogcat.i("find TestKey : " + findTestKeys + ", Su binary :" + findSuBinary);
        return findTestKeys || findSuBinary;
    }

    /**
     * Returns null rather than an empty list when neither motion sensor exists or matches a
     * feature, and detectEmulatorFeature relies on that null check.
     */
    public List<String> checkSensorInfo(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<String> result = new ArrayList<>();

        // A missing sensor is skipped, so it counts neither for nor against an emulator.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            String sensor_name = sensor.toString();
            String type = getEmulatorType(sensor_name);
            if (type != null) {
                result.add(type);
            }
        }

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (sensor != null) {
            String sensor_name = sensor.toString();
            String type = getEmulatorType(sensor_name);
            if (type != null) {
                result.add(type);
            }
        }

        return result.isEmpty() ? null : result;
    }

    public String detectEmulator(Context context) {
        String launcherPackageName = getLauncherPackageName(context);
        String generalEmulatorName = getGeneralEmulatorName(launcherPackageName);
        boolean baseEmulator = checkBasicEmulator();

        // A known launcher package wins over every other signal, even though the basic Build check
        // has already been computed.
        if (generalEmulatorName != null) {
            NxLogcat.d("GeneralEmulator Name : " + generalEmulatorName);
            return generalEmulatorName;
        }

        // A Build-property hit is accepted without the hardware heuristics below; if no feature
        // names the emulator, Unknown_Emulator is returned.
        if (baseEmulator) {
            NxLogcat.i("Basic Emulator : " + baseEmulator);
            String featuredEmulatorName = detectEmulatorFeature(context, launcherPackageName);
            return featuredEmulatorName != null ? featuredEmulatorName : NAME_EMULATOR_UNKNOWN;
        }

        // All four signals are computed first so they appear together in one log line, even when
        // the first one alone decides the result.
        boolean basebandVersionExist = doesBasebandVersionExist();
        boolean x86Abi = checkCpuAbix86();
        boolean telephoneTypeExist = doesTelephonyTypeExist(context);
        boolean rooted = checkRooting();
        NxLogcat.i("Check Baseband Version : " + basebandVersionExist + ", Telephony type exist : " + telephoneTypeExist + ", Rooted Device : " + rooted + ", x86 abi : " + x86Abi);
        boolean isEmulator;
        // Tested in order: x86 ABI, then root, then a baseband version with no phone type. A
        // non-rooted ARM device with a radio version but PHONE_TYPE_NONE is classed as an
        // emulator; one with no radio version is not.
        if (x86Abi)
            isEmulator = true;
        else if (rooted)
            isEmulator = true;
        else if (basebandVersionExist && !telephoneTypeExist)
            isEmulator = true;
        else
            isEmulator = false;

        if (isEmulator) {
            String emulatorInfo = detectEmulatorFeature(context, launcherPackageName);
            String emulatorName = emulatorInfo != null ? emulatorInfo : NAME_EMULATOR_UNKNOWN;
            NxLogcat.i("Filtered Emulator Info : " + emulatorName);
            return emulatorName;
        } else {
            NxLogcat.i("This Real Device! No Emulator");
            return NxEmulatorInfo.VALUE_NO_EMULATOR;
        }
    }

    /**
     * Sensor hits are added before the launcher result, so they come first in the list that
     * filterEumlatorInfo scans.
     */
    public String detectEmulatorFeature(Context context, String launcherPackage) {
        List<String> infoList = new ArrayList<>();
        List<String> sensorInfo = checkSensorInfo(context);
        if (sensorInfo != null) {
            infoList.addAll(sensorInfo);
        }

        // Returns launcherPackage itself when no installed app matches; a null result is not
        // added.
        String launcherApp = findLauncherAppList(context, launcherPackage);
        if (launcherApp != null) {
            infoList.add(launcherApp);
        }

        return filterEumlatorInfo(infoList);
    }

    public boolean detectTestKeys() {
        String buildTags = Build.TAGS;
        NxLogcat.d("Build Tags : " + buildTags);
        return buildTags != null && buildTags.contains("test-keys");
    }

    public boolean doesBasebandVersionExist() {

        String basebandVerion = Build.getRadioVersion();
        NxLogcat.i("base band : " + basebandVerion);


        // A null radio version and an empty one both count as absent.
        return basebandVerion != null && !basebandVerion.isEmpty();
    }

    public boolean doesTelephonyTypeExist(Context context) {
        String telephonyType = "";
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // GSM, CDMA and SIP count as telephony; PHONE_TYPE_NONE and any other value leave result
        // false.
        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_NONE:
                telephonyType = "PHONE_TYPE_NONE";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                telephonyType = "PHONE_TYPE_GSM";
                result = true;
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                telephonyType = "PHONE_TYPE_CDMA";
                result = true;
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                telephonyType = "PHONE_TYPE_SIP";
                result = true;
                break;
        }
        NxLogcat.i("Current Telephony type : " + telephonyType);
        return result;
    }

    public String filterEumlatorInfo(List<String> infoList) {
        // Returns null for null or empty input; otherwise the first entry either sets info or ends
        // the loop, so a value from the list is returned.
        if (infoList != null && !infoList.isEmpty()) {
            /*
             * A known emulator name ends the search; otherwise the first aosp or other value is kept.
             */
            String info = "";
            // prioritySign goes from -9999 to 2 once an aosp or other value is kept. After that,
            // later aosp and other values are skipped, but a known name still replaces the kept
            // value.
            int prioritySign = -9999;
            for (String check : infoList) {
                // Matching is case-sensitive: a sensor's bluestacks becomes Bluestacks, but
                // Bluestacks from getGeneralEmulatorName lacks the lowercase substring, so it
                // reaches the final branch and is kept as it stands.
                if (check.contains("mmstore") || check.contains("momo")) {

                    if (prioritySign >= 3) {
                        continue;
                    }
                    info = "Momo";
                    break;
                }

                if (check.contains("bluestacks")) {

                    if (prioritySign >= 3) {
                        continue;
                    }
                    info = "Bluestacks";
                    break;
                }

                if (check.contains("genymotion")) {
                    if (prioritySign >= 3) {
                        continue;
                    }
                    info = "Genymotion";
                    break;
                }

                if (check.contains("memu")) {
                    if (prioritySign >= 3) {
                        continue;
                    }
                    info = "Memu";
                    break;
                }

                if (check.contains("nox")) {

                    if (prioritySign >= 3) {
                        continue;
                    }
                    info = "Nox";
                    break;
                } else if (check.contains("aosp")) {
                    if (prioritySign >= 2) {
                        continue;
                    }
                    info = "Aosp";
                    prioritySign = 2;
                } else {
                    // Any other value, such as ldplayer or a raw launcher package, is kept only if
                    // nothing has been kept yet; e.g. [aosp, ldplayer] yields Aosp, while
                    // [ldplayer, aosp] yields ldplayer.
                    if (prioritySign >= 1) {
                        continue;
                    }
                    info = check;
                    prioritySign = 2;
                }
            }

            return info;
        } else {
            return null;
        }
    }

    /**
     * Returns the first launcher app whose package maps to a known name or a feature; otherwise it
     * returns packageName, which may be null.
     */
    public String findLauncherAppList(Context context, String packageName) {
        String emulatorName = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> mInstalledApp = pm.queryIntentActivities(intent, 0);
        if (mInstalledApp == null) {
            NxLogcat.e("NxEmulatorInfo.findLauncerAppList(), ResoulveInfo is Null.");
            return packageName;
        }
        for (ResolveInfo info : mInstalledApp) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null) {
                continue;
            }
            String packageinfo = activityInfo.packageName;
            NxLogcat.d("Check Package Name : " + packageinfo + ", total_Info : " + activityInfo.toString());
            // A known package prefix is tried before feature substrings, so com.bluestacks.home
            // gives Bluestacks rather than bluestacks.
            emulatorName = getGeneralEmulatorName(packageinfo);
            if (emulatorName == null) {
                emulatorName = getEmulatorType(packageinfo);
            }
            if (emulatorName != null) {
                break;
            }
        }

        return emulatorName != null ? emulatorName : packageName;
    }

    /**
     * The input is lowercased before matching, so a description containing BlueStacks gives
     * bluestacks; null input or no match gives null.
     */
    public String getEmulatorType(String data) {
        if (data == null)
            return null;
        String result = null;
        for (String feature : emulatorFeatures) {
            if (data.toLowerCase().contains(feature)) {
                result = feature;
                NxLogcat.i("Emulator feature : " + feature + ", Data : " + data);
                break;
            }
        }
        return result;
    }

    /**
     * Prefixes are checked in the order Nox, Memu, Ldplayer, Bluestacks, and the first match is
     * returned, or null.
     */
    public String getGeneralEmulatorName(String launcherPackageName) {
        String generalEmulatorNameName = null;

        if (launcherPackageName == null) {
            return null;
        }

        if (launcherPackageName.contains(PACKAGE_LAUNCHER_NOX)) {
            generalEmulatorNameName = "Nox";
        } else if (launcherPackageName.contains(PACKAGE_LAUNCHER_MEMU)) {
            generalEmulatorNameName = "Memu";
        } else if (launcherPackageName.contains(PACKAGE_LAUNCHER_LDPLAYER)) {
            generalEmulatorNameName = "Ldplayer";
        } else if (launcherPackageName.contains(PACKAGE_LAUNCHER_BLUESTACKS)) {
            generalEmulatorNameName = "Bluestacks";
        }

        return generalEmulatorNameName;
    }

    /**
     * Resolves the default handler of a HOME intent, which is the current home-screen app, and
     * returns null when nothing resolves.
     */
    public String getLauncherPackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String currentLauncherPackageName = resolveInfo != null && resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
        NxLogcat.i("Launcher Package Name : " + currentLauncherPackageName);
        return currentLauncherPackageName;
    }
}
