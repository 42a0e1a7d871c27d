/*
 * Wraps Android logging under one tag. Every level method stays silent until initLogcatLevel
 * enables output, which happens only if launching a view intent for a fixed URI succeeds. Nothing
 * in this class turns output back off.
 */
package com.callalin.nexonanalyticssdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class NxLogcat {
    static final String TAG = "[NXAnalytics]";
    private static boolean DEBUG_FLAG = false;

    public static String buildLogMsg(String message) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        // Returns the message prefixed with "[] ".
        return "[" + "] " + message;
    }

    public static final void v(String message) {
        if (DEBUG_FLAG) {
            Log.v(TAG, message);
        }
    }

    public static final void d(String message) {
        if (DEBUG_FLAG) {
            Log.d(TAG, message);
        }
    }

    public static final void i(String message) {
        if (DEBUG_FLAG) {
            Log.i(TAG, message);
        }
    }

    public static final void w(String message) {
        if (DEBUG_FLAG) {
            Log.w(TAG, message);
        }
    }

    public static final void e(String message) {
        if (DEBUG_FLAG) {
            Log.e(TAG, message);
        }
    }


    public static void initLogcatLevel(Context context) {
        if (context != null) {
            if (openDebugApp(context)) {
                DEBUG_FLAG = true;
            }
        }
    }

    /**
     * Returns true as soon as startActivity returns without throwing, i.e. when some installed
     * activity accepts the URI; any exception gives false. The NEW_TASK flag lets the activity
     * start from a non-activity context.
     */
    public static boolean openDebugApp(Context context) {
        Uri uri = Uri.parse("basetech://config?");
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;

        } catch (Exception e) {
            return false;
        }
    }
}
