/*
 * Formats each entry as one line and writes it to logcat under the ToyLog tag, at the priority
 * that matches its level. The line starts with the caller's class, method and line number when
 * stack info is present, and ends with the feature map when that map is non-empty.
 */
package com.callalin.core.toylog.logger;

import android.util.Log;

import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;

import java.util.Map;

/**
 * Writes each log line to logcat, tagged with the calling class, method and line.
 */
public class NXToyLogcatLogger extends NXToyLogger {
    private static final String TAG = "ToyLog";

    @Override
    public void addLog(NXToyLogLevel logLevel, String integrationTestCode, String message, Map featureMap, NXToyStackTraceInfo stackTraceInfo) {
        StringBuilder line = new StringBuilder();
        if (stackTraceInfo != null) {
            line.append('[').append(stackTraceInfo.getClassName()).append('.').append(stackTraceInfo.getMethodName())
                    .append(':').append(stackTraceInfo.getLineNumber()).append("] ");
        }
        line.append(message);
        if (featureMap != null && !featureMap.isEmpty()) {
            line.append(' ').append(featureMap);
        }

        // VERBOSE and DEVELOP both go to Log.v, because logcat has no separate level for DEVELOP.
        // The integration test code is never written.
        switch (logLevel) {
            case VERBOSE:
            case DEVELOP:
                Log.v(TAG, line.toString());
                break;
            case DEBUG:
                Log.d(TAG, line.toString());
                break;
            case INFO:
                Log.i(TAG, line.toString());
                break;
            case ERROR:
                Log.e(TAG, line.toString());
                break;
        }
    }
}
