/*
 * Converts dp to pixels using the display density of the given context's resources, so 16 dp is 32
 * px at density 2.0.
 */
package com.callalin.core.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Display size conversions.
 */
public class NXDisplayUtil {
    private NXDisplayUtil() {
    }

    /** Density-independent pixels to pixels. */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
