package kr.co.callalin.mdev.android.util;

import android.content.Context;

/**
 * Size conversions for drawing.
 */
public class NXGraphicUtil {
    private NXGraphicUtil() {
    }

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dipToPix(Context context, double dip) {
        return (int) Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
