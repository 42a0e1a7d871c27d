/*
 * Formats with the US locale, so output does not vary with the device's default locale.
 */
package com.callalin.nexonanalyticssdk.util;

import java.util.Locale;

public class NxStringUtils {
    public static String formatWithUSLocale(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
