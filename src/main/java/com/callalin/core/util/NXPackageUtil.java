package com.callalin.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callalin.core.toylog.ToyLog;

/**
 * Reads the app's own package facts, and tells whether the toy controller app is installed.
 */
public class NXPackageUtil {
    /** The controller app whose presence turns the logcat logger on. */
    private static final String TOY_CONTROLLER_PACKAGE_NAME = "com.callalin.toy.controller";

    public static boolean isToyControllerAppInstalled(PackageManager packageManager) {
        // A null manager counts as the app not being installed.
        if (packageManager == null) {
            return false;
        }
        try {
            // Only existence matters: the lookup throws NameNotFoundException when the package
            // isn't visible. From API 30, other packages are visible only when declared under
            // queries in the manifest.
            packageManager.getPackageInfo(TOY_CONTROLLER_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's version code, or 0 when the package can't be read. */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28. The int cast keeps the low 32 bits, so
            // versionCodeMajor is dropped.
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.e("package not found. error:" + e.getMessage());
            return 0;
        }
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }
}
