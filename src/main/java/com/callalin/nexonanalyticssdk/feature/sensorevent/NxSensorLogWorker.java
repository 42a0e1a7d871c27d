/*
 * Builds one sensor log body per run and enqueues it on NxMsgHandlerThread's inner log queue. The
 * period and time unit default to 300000 ms, five minutes, and are only stored here for whoever
 * schedules the worker.
 */
package com.callalin.nexonanalyticssdk.feature.sensorevent;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxSensorLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxSensorLogWorker implements Runnable
{
    private long sensorPeriod;
    private TimeUnit sensorTimeType;
    /**
     * Static, so all instances share it. It is set to elapsedRealtime, milliseconds since boot
     * including sleep, at the start of every run, even when no log is enqueued afterwards.
     */
    public static long executeTickTime;

    public NxSensorLogWorker()
    {
        this.sensorPeriod = 300000L;
        this.sensorTimeType = TimeUnit.MILLISECONDS;
    }

    public long getSensorPeriod() {
        return sensorPeriod;
    }

    public TimeUnit getSensorTimeType() {
        return sensorTimeType;
    }

    @Override
    public void run()
    {
        executeTickTime = SystemClock.elapsedRealtime();

        NxLogcat.d("SensorLog Worker is Running and Enqueueing! Current Thread : " + Thread.currentThread().getName());

        try
        {
            NxSensorLog sensorLog = new NxSensorLog();
            boolean result = sensorLog.createLogBody();

            // When no body was created, nothing is enqueued for this run.
            if (!result)
            {
                NxLogcat.w("Sensor event log body is not created.");
                return;
            }

            NxMsgHandlerThread.getInstance().enqueueInnerLog(sensorLog);
        }
        catch (Exception e)
        {
            // Exceptions are logged and swallowed, so none escapes run().
            NxLogcat.e("NxSensorLogWorker(), Error : " + e.getMessage());
        }
    }

    public void setSensorPeriod(long sensorPeriod) {
        this.sensorPeriod = sensorPeriod;
    }

    public void setSensorTimeType(TimeUnit sensorTimeType) {
        this.sensorTimeType = sensorTimeType;
    }
}
