/*
 * Runnable that turns buffered touch records into queued log entries: each run records its start
 * time in executeTickTime, takes the chunks from NxDisplayEventInfo.getDividedTouchEventList and
 * enqueues one NxUserEventLog per chunk on NxMsgHandlerThread. The period, 10000 ms by default,
 * and its TimeUnit are only stored here for a caller to read.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxUserEventLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NxUserEventWorker implements Runnable {
    /**
     * Elapsed realtime of the latest run, shared by all instances through the static field.
     */
    public static long executeTickTime = 0;
    private long userEventPeriod = 10000;
    private TimeUnit userEventTimeType = TimeUnit.MILLISECONDS;

    public static void enqueueUserEventLog() {
        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
            return;
        }

        // Taking the chunks also empties the touch buffer, so each record is enqueued at most
        // once.
        List<List<String>> dividedTouchEventList = NxDisplayEventInfo.getInstance().getDividedTouchEventList();
        if (dividedTouchEventList == null) {
            return;
        }

        List<String> dividedTouchEvent;

        // One log per chunk keeps every log body at TOUCH_EVENT_LIMIT_SIZE records or fewer.
        for (int dividedEventSetSequence = 0; dividedEventSetSequence < dividedTouchEventList.size(); dividedEventSetSequence++) {
            dividedTouchEvent = dividedTouchEventList.get(dividedEventSetSequence);
            NxUserEventLog userEventLog = new NxUserEventLog();
            userEventLog.setEvents(dividedTouchEvent);
            userEventLog.createLogBody();
            NxMsgHandlerThread.getInstance().enqueueInnerLog(userEventLog);
            NxLogcat.i("enqueueUserEventLog(), Touch event Log is inserted in Database. EventLog enqueue Count : " + (dividedEventSetSequence + 1));
        }

        NxLogcat.d("NxUserEventLog, Current Thread : " + Thread.currentThread().getName());
    }

    public long getUserEventPeriod() {
        return userEventPeriod;
    }

    public TimeUnit getUserEventTimeType() {
        return userEventTimeType;
    }

    @Override
    public void run() {
        executeTickTime = SystemClock.elapsedRealtime();
        try {
            // Exceptions are caught and logged so one failing run does not escape run() to
            // whatever executes it.
            enqueueUserEventLog();
        } catch (Exception e) {
            NxLogcat.e("NxUserEventWorker(), Error : " + e.getMessage());
        }
    }

    public void setUserEventPeriod(long userEventPeriod) {
        this.userEventPeriod = userEventPeriod;
    }

    public void setUserEventTimeType(TimeUnit userEventTimeType) {
        this.userEventTimeType = userEventTimeType;
    }
}
