// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): the library's log.
package com.amazon.identity.auth.map.device.utils;

import android.util.Log;

public final class LogHelper {
    private LogHelper() { }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
