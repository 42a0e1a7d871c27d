/*
 * Builds one system snapshot log per run and passes it to the message handler thread's inner-log
 * queue when createLogBody() succeeds. The start of each run is recorded in a static field shared
 * by all instances. The period, ten minutes in milliseconds by default, and its time unit are only
 * held here for callers to read.
 */
package com.callalin.nexonanalyticssdk.feature.systemsnapshot;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxSnapshotWorker implements Runnable {

    private long         snapshotPeriod = 10 * 60 *1000L;
    private TimeUnit     snapshotTimeType = TimeUnit.MILLISECONDS;
    public static long executeTickTime = 0;

    public NxSnapshotWorker(){

    }

    public long getSnapshotPeriod() {
        return snapshotPeriod;
    }

    public TimeUnit getSnapshotTimeType() {
        return snapshotTimeType;
    }

    @Override
    public void run() {
        // The tick is set before the try block, so a failed or skipped run still updates
        // executeTickTime.
        long executeStartTime  = SystemClock.elapsedRealtime();
        executeTickTime = executeStartTime;

        try{

            NxSystemSnapshotLog nxSystemSnapshotLog = new NxSystemSnapshotLog();
            boolean result = nxSystemSnapshotLog.createLogBody();

            // A body that could not be built is dropped rather than enqueued.
            if(!result) return;

            NxMsgHandlerThread.getInstance().enqueueInnerLog(nxSystemSnapshotLog);

            NxLogcat.d("NxSnapshotWorker is Running and Enqueueing! Current Thread : " + Thread.currentThread().getName());

        }catch (Exception e){
            NxLogcat.e("NxSnapshotWorker(), Error : " + e.getMessage());
        }
    }

    public void setSnapshotPeriod(long cycleTime) {
        this.snapshotPeriod = cycleTime;
    }

    public void setSnapshotTimeType(TimeUnit time) {
        this.snapshotTimeType = time;
    }
}
