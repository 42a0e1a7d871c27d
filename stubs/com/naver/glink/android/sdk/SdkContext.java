// Stand-in for the Naver cafe SDK (com.naver.glink, not served): the screen the cafe plug runs on.
package com.naver.glink.android.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Orientation and screen size come from Resources.getSystem(), not from any activity's window.
 */
public final class SdkContext {
    private SdkContext() { }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static ScreenInfo getScreenInfo() {
        return new ScreenInfo(Resources.getSystem().getDisplayMetrics());
    }

    public static class ScreenInfo {
        private final DisplayMetrics metrics;

        ScreenInfo(DisplayMetrics metrics) {
            this.metrics = metrics;
        }

        public Point getScreenSize() {
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
    }
}
