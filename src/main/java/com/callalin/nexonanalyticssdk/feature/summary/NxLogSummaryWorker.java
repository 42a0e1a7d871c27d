/*
 * Builds one summary log each time it runs and passes it to the message handler thread's inner-log
 * queue, but only when building the log body succeeds. Each run stamps its start time into a
 * static field that all instances share. The period and time unit are only stored here with a
 * getter and setter each; nothing in this class schedules the worker.
 */
package com.callalin.nexonanalyticssdk.feature.summary;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxSummaryLog;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxLogSummaryWorker implements Runnable {

    private long         summaryPeriod = 3 * 60 *1000L;
    private TimeUnit    summaryTimeType = TimeUnit.MILLISECONDS;
    public static long executeTickTime = 0;

    /**
     * Returns true unless the repository's fetchAndUpdateSummaryTime() returns null; any non-null
     * result counts as success.
     */
    public static boolean initalizeSummaryBeginTime(){
        if(NxLogRepositoryImpl.getInstance().fetchAndUpdateSummaryTime() == null) return false;
        return true;
    }

    public long getSummaryPeriod() {
        return summaryPeriod;
    }

    public TimeUnit getSummaryTimeType() {
        return summaryTimeType;
    }

    @Override
    public void run() {

        // The time is stamped before the try block, so executeTickTime moves on even when log
        // creation throws; elapsedRealtime() counts milliseconds since boot, including deep sleep.
        long executeStartTime  = SystemClock.elapsedRealtime();
        executeTickTime = executeStartTime;

        try{

            NxSummaryLog nxSummaryLog = new NxSummaryLog();
            boolean result = nxSummaryLog.createLogBody();
            // If createLogBody() returns false, the run ends here and no log is enqueued.
            if(!result) return;

            NxMsgHandlerThread.getInstance().enqueueInnerLog(nxSummaryLog);

            NxLogcat.d("SummaryLog is Running and Enqueueing! Current Thread : " + Thread.currentThread().getName());

        }catch (Exception e){
            NxLogcat.e("NxLogSummaryWorker(), Error : " + e.getMessage());
        }

    }

    public void setSummaryPeriod(long summaryPeriod) {
        this.summaryPeriod = summaryPeriod;
    }

    public void setSummaryTimeType(TimeUnit summaryTimeType) {
        this.summaryTimeType = summaryTimeType;
    }
}
