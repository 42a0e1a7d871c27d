/*
 * Reports whether the device counts as an HPE platform. The result is true when the package
 * manager reports either the HPE experience feature or the Chromium ARC feature, so either one
 * alone is enough.
 */
package kr.co.callalin.android.sns.google.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class NXPGooglePlayGamesUtil {
    public static boolean isHpePlatform(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean hasFeatureHpe = packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        boolean hasFeatureArc = packageManager.hasSystemFeature("org.chromium.arc");
        return hasFeatureHpe || hasFeatureArc;
    }
}
