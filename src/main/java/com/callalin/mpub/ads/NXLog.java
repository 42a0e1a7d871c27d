package com.callalin.mpub.ads;

import android.util.Log;

/**
 * NXLog is a Log wrapper class
 */
@SuppressWarnings("SameParameterValue")
class NXLog {

    private static final String TAG = "com.callalin.mpub.ads";

    ////////////////////////////
    //// Log
    ////////////////////////////

    static void w(String message) {
        if (NXAdsInstance.debugMode) {
            Log.w(NXLog.TAG, message);
        }
    }

    static void e(String message) {
        if (NXAdsInstance.debugMode) {
            Log.e(NXLog.TAG, message);
        }
    }

    static void i(String message) {
        if (NXAdsInstance.debugMode) {
            Log.i(NXLog.TAG, message);
        }
    }

    static void d(String message) {
        if (NXAdsInstance.debugMode) {
            Log.d(NXLog.TAG, message);
        }
    }

    static void v(String message) {
        if (NXAdsInstance.debugMode) {
            Log.v(NXLog.TAG, message);
        }
    }
}
