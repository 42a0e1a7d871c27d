/*
 * Describes one summary window as two timestamps. NxLogRepositoryImpl.fetchAndUpdateSummaryTime
 * sets the begin time to the previously stored value (0 when none existed) and the current time to
 * the fixed "now" that it saves as the next begin.
 */
package com.callalin.nexonanalyticssdk.storage;

public class NxSummaryTimeModel {

    private long summaryBeginTime;
    private long summaryCurrentTime;

    public NxSummaryTimeModel(long summaryBeginTime, long summaryCurrentTime) {
        this.summaryBeginTime = summaryBeginTime;
        this.summaryCurrentTime = summaryCurrentTime;
    }

    public long getSummaryBeginTime() {
        return summaryBeginTime;
    }

    public long getSummaryCurrentTime() {
        return summaryCurrentTime;
    }

    public void setSummaryBeginTime(long summaryBeginTime) {
        this.summaryBeginTime = summaryBeginTime;
    }

    public void setSummaryCurrentTime(long summaryCurrentTime) {
        this.summaryCurrentTime = summaryCurrentTime;
    }
}
