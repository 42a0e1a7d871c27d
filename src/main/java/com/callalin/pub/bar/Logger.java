/*
 * Static helpers that write to the Android log under one fixed tag; only debug output is gated,
 * and that gate is read from the patcher config on each call.
 */
package com.callalin.pub.bar;

import android.util.Log;

/**
 * Log wrapper of the patcher; debug lines only in debug mode.
 */
public class Logger {
    private static final String TAG = "NXPatcher";

    private Logger() {
    }

    public static void debug(String message) {
        if (NXPatcher.getConfig().isDebugMode()) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
