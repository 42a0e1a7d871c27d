/*
 * Static checks that throw at the first failure. notNull throws a NullPointerException that names
 * the argument. The two permission checks each check the context first, then read the permission
 * names the app's manifest requests. They throw a store exception whose message names the
 * uses-permission line to add. They test only that the manifest requests a permission, not whether
 * it is granted at run time.
 */
package com.callalin.platform.store.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStoreException;

import java.util.Arrays;

/**
 * Argument and set-up checks made before the store starts; each throws at once when its check
 * fails.
 */
public final class Validate {
    /**
     * This permission has no constant in Manifest.permission, so its name is kept here as a
     * string.
     */
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void hasInternetPermissions(Context context) {
        notNull(context, "context");
        if (!isRequested(context, Manifest.permission.INTERNET)) {
            throw new NexonStoreException("No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.");
        }
    }

    public static void hasBillingPermission(Context context) {
        notNull(context, "context");
        if (!isRequested(context, BILLING_PERMISSION)) {
            throw new NexonStoreException("No billing permission granted for the app, please add <uses-permission android:name=\"" + BILLING_PERMISSION + "\" /> to your AndroidManifest.xml.");
        }
    }

    /** Whether the app's manifest asks for the permission. */
    private static boolean isRequested(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, which counts as not
            // requested.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found is also taken as not requested, so the caller
            // throws.
            return false;
        }
    }
}
