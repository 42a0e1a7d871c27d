/*
 * Runnable that, on each run, stamps the run time and, when NxInfoUser holds periodic data, builds
 * an NxInfoUserLog body and enqueues it on NxMsgHandlerThread; it also carries the start delay,
 * period and time unit for whatever schedules it.
 */
package com.callalin.nexonanalyticssdk.feature.infouser;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxInfoUserLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxInfoUserLogWorker implements Runnable{
    /**
     * Static and public, so every instance shares one stamp; it holds
     * SystemClock.elapsedRealtime() from the latest run, in milliseconds since boot including
     * sleep.
     */
    public static long executeTickTime=0;

    private long infoUserStart = 5000L;
    /**
     * Under the default MILLISECONDS unit, 300000 is five minutes between runs.
     */
    private long infoUserPeriod = 300000L;
    private TimeUnit infoUserTimeType = TimeUnit.MILLISECONDS;

    @Override
    public void run() {
        executeTickTime = SystemClock.elapsedRealtime();
        if(NxInfoUser.getInstance().isEmptyInfoUserData()){
            NxLogcat.d("Info User Data is empty. Unable to create Info_User Log.");
        }else{
            // Failures while building or enqueuing the log are logged and swallowed, so run() does
            // not throw from these steps.
            try{
                NxInfoUserLog infoUserLog = new NxInfoUserLog();
                infoUserLog.createLogBody();
                NxMsgHandlerThread.getInstance().enqueueInnerLog(infoUserLog);
                NxLogcat.d("NxInfoUserLogWorker is Running! current thread : "+Thread.currentThread().getName());
            }catch (Exception e){
                NxLogcat.e("NxInfoUserWorker(), Error : "+e.getMessage());
            }
        }

    }

    public long getInfoUserPeriod() {
        return infoUserPeriod;
    }

    public TimeUnit getInfoUserTimeType() {
        return infoUserTimeType;
    }

    public long getInfoUserStart() {
        return infoUserStart;
    }


    public void setInfoUserPeriod(long infoUserPeriod) {
        this.infoUserPeriod = infoUserPeriod;
    }

    public void setInfoUserTimeType(TimeUnit infoUserTimeType) {
        this.infoUserTimeType = infoUserTimeType;
    }
}
