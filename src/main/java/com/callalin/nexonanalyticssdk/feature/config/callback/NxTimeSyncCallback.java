/*
 * Callback interface that passes a time sync date string and a long time difference to its
 * implementer.
 */
package com.callalin.nexonanalyticssdk.feature.config.callback;

public interface NxTimeSyncCallback {
    void setUpTimeSyncInfo(String timeSyncDate, long timeDiff);
}
