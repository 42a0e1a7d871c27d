package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * Reads drawables and colours by resource id under the context's theme.
 */
public class NXResourcesUtil {
    @Nullable
    public static Drawable getDrawableByResId(Context context, @DrawableRes int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    public static int getColorByResId(Context context, @ColorRes int resId) {
        return context.getResources().getColor(resId, context.getTheme());
    }

    @Nullable
    public static ColorStateList getColorStateListByResId(Context context, @ColorRes int resId) {
        return context.getResources().getColorStateList(resId, context.getTheme());
    }
}
