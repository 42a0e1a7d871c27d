package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Reads colours and drawables by resource id with the context's theme.
 */
public class NXResourcesUtil {
    private NXResourcesUtil() {
    }

    public static int getColorByResId(Context context, int resId) {
        return context.getResources().getColor(resId, context.getTheme());
    }

    public static ColorStateList getColorStateListByResId(Context context, int resId) {
        return context.getResources().getColorStateList(resId, context.getTheme());
    }

    public static Drawable getDrawableByResId(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
