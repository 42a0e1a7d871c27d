package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Reads a string resource in a given locale code (such as "ko_KR" or "en"); an empty or null
 * code reads it in the context's own locale.
 */
public class NXLocalizedString {

    public static String getText(Context context, String localeCode, int resId) {
        if (TextUtils.isEmpty(localeCode)) {
            return context.getResources().getString(resId);
        }
        return getResources(context, toLocale(localeCode)).getString(resId);
    }

    static Resources getResources(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }

    /** "ko_KR", "ko-KR" and "ko" name a language and, where given, a country. */
    static Locale toLocale(String localeCode) {
        String[] parts = localeCode.replace('-', '_').split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
