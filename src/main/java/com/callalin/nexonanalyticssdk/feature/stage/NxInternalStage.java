/*
 * Builds stability logs that mark internal stages of startup, database and time sync work, each
 * with a stage code and a comment. Logs are held in an in-memory FIFO queue until NxLogInfo
 * reports that the game screen has been entered. The first send after that posts every queued log,
 * oldest first, and then the new one. Sending is gated by internalStageOn, which starts false and
 * changes only through its setter.
 */
package com.callalin.nexonanalyticssdk.feature.stage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.log.NxStabilityLog;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public class NxInternalStage
{


    public static final String META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn";

    // Stage code
    public static final int INTERNAL_STAGE_CODE_START_INITIALIZE = 1;
    public static final int INTERNAL_STAGE_CODE_SYSTEM_INFO_INITIALIZED = 2;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_DB_OPEN = 3;
    public static final int INTERNAL_STAGE_CODE_FAIL_DB_OPEN = 4;
    public static final int INTERNAL_STAGE_CODE_ENTERED_GAME_SCREEN = 5;
    public static final int INTERNAL_STAGE_CODE_ENQUEUED_LOG_FIRSTLY = 6;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_TIME_SYNC = 7;
    public static final int INTERNAL_STAGE_CODE_FAIL_TIME_SYNC = 8;
    public static final int INTERNAL_STAGE_CODE_SEND_LOG_FIRSTLY = 9;
    public static final int INTERNAL_STAGE_CODE_LOG_IN_FIRSTLY = 10;

    public static final int INTERNAL_STAGE_CODE_DB_UPGRADE_SUCCESS = 32;
    public static final int INTERNAL_STAGE_CODE_DB_DOWNGRADE = 31;
    public static final int INTERNAL_STAGE_CODE_DB_UPGRADE_FAILURE_AND_RECREATION = 33;

    // Comment
    public static final String INTERNAL_STAGE_COMMENT_START_INITIALIZE = "Start Nexon Analytics initialize.";
    public static final String INTERNAL_STAGE_COMMENT_SYSTEM_INFO_INITIALIZED = "System information has been initialized.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_DB_OPEN = "The Database has been opened.";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_DB_OPEN = "Failed to open database:(%s)";
    public static final String INTERNAL_STAGE_COMMENT_ENTERED_GAME_SCREEN = "It has been enter game screen for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_ENQUEUED_LOG_FIRSTLY = "The NXLog enqueued for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_TIME_SYNC = "synchronization operation is complete.";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC = "synchronization operation is error. status code:%d, error:%s";
    public static final String INTERNAL_STAGE_COMMENT_SEND_LOG_FIRSTLY = "Succeeded to send NXLog for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_LOG_IN_FIRSTLY = "Account Login for the first time.";

    public static final String INTERNAL_STAGE_COMMENT_DB_UPGRADE_SUCCESS = "The Database Upgrade succeeded.";
    public static final String INTERNAL_STAGE_COMMENT_DB_DOWNGRADE = "The Database Downgrade is completed.";
    public static final String INTERNAL_STAGE_COMMENT_DB_UPGRADE_FAILURE_AND_RECREATION = "The DB is recreated after removal, due to DB upgrade failure.";


    private static NxInternalStage instance;

    private NxNetwork network;
    private NxLogInfo logInfo;
    private boolean internalStageOn;
    /**
     * Each entry is a complete log built when queued, so its createdate is the queueing time, not
     * the send time.
     */
    private Queue<Map> internalLogQueue = new LinkedList<>();

    private NxInternalStage()
    {
        this.network = NxNetwork.getInstance();
        this.logInfo = NxLogInfo.getInstance();
    }

    public static NxInternalStage getInstance()
    {
        if (instance == null)
            instance = new NxInternalStage();

        return instance;
    }


    /**
     * Produces the full map to post. It uses the stability log's own createLog when log info is
     * initialized, and otherwise assembles device and app fields directly.
     */
    public Map createCompleteLog(final NxStabilityLog stabilityLog)
    {
        Map log;

        if (NxLogInfo.getInstance().isInitLogInfo())
        {
            stabilityLog.createLog(NxLogInfo.getInstance());
            log = stabilityLog.getLog();
        }
        else
        {
            log = new HashMap();

            log.put("type", "stability");
            log.put("stability", stabilityLog.getNxLogBody());

            Context context = NxContextManager.getInstance().getContext();

            log.put("osname", "Android " + Build.VERSION.RELEASE);
            log.put("uuid2", NxUtils.loadMachineId(context));

            PackageInfo packageInfo = NxSystemInfo.getPackageInfo(context);
            // Without package info, the appversion and appversioncode fields are left out.
            if (packageInfo != null)
            {
                log.put("appversion", packageInfo.versionName);
                log.put("appversioncode", packageInfo.versionCode);
            }

            log.put("devicename", Build.MODEL);
            log.put("appid", context.getApplicationContext().getPackageName());

            // The Locale country is overwritten by the NxLogInfo country name further down.
            log.put("countryname", Locale.getDefault().getCountry());
            log.put("applocale", NxSystemInfo.getInstance().getAppLocale());
            log.put("sequenceno", NxLogInfo.getInstance().getSequenceNo());
            log.put("serviceid", NxLogInfo.getInstance().getServiceId());
        }

        // These three fields are set on both paths, replacing any value createLog or the fallback
        // branch put under the same key.
        log.put("createdate", NxUtils.convertToTimeString(System.currentTimeMillis()));
        // Stored as 1 when time is synced and 0 otherwise.
        log.put("timesync", NxLogInfo.getInstance().isTimeSync() ? 1 : 0);
        log.put("countryname", NxLogInfo.getInstance().getCountryName());

        return log;
    }

    public Queue<Map> getInternalLogQueue() {
        return internalLogQueue;
    }

    public boolean isInternalStageOn()
    {
        return this.internalStageOn;
    }

    /**
     * Returns true only when the log was posted right away. It returns false both when stage
     * logging is off, where nothing is built, and when the log was queued.
     */
    public boolean sendInternalStageLog(final int stageCode, final String comment)
    {
        if (!this.isInternalStageOn())
        {
            NxLogcat.e("Internal Stage Log OFF.");
            return false;
        }

        NxStabilityLog stabilityLog = new NxStabilityLog(0, true);
        stabilityLog.setStageCode(stageCode);
        stabilityLog.setComment(comment);
        // The body is built before createCompleteLog because the fallback path reads it through
        // getNxLogBody.
        stabilityLog.createLogBody();

        Map completeLog = createCompleteLog(stabilityLog);

        if (NxLogInfo.getInstance().isEnterGameScreen())
        {
            // Older queued logs are posted before the current one to keep the stages in order.
            while (!internalLogQueue.isEmpty())
            {
                Map log = internalLogQueue.poll();
                NxLogcat.d("Send Internal StabilityLog!");

                // Each entry is removed from the queue before its asynchronous post is started.
                network.postNxLogToAsync(NxUtils.convertMapToString(log), NxLogSendWorker.getDomain());
            }

            network.postNxLogToAsync(NxUtils.convertMapToString(completeLog), NxLogSendWorker.getDomain());

            NxLogcat.d("Send Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);
            return true;
        }

        // For example, stage 1 sent before the game screen is queued and returns false. A later
        // stage 5 sent after entry posts stage 1 first, then stage 5.
        internalLogQueue.offer(completeLog);
        NxLogcat.d("Queueing Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);

        return false;
    }

    /**
     * Replaces the queue as a whole, so entries in the old queue are no longer sent from here.
     */
    public void setInternalLogQueue(Queue<Map> internalLogQueue) {
        this.internalLogQueue = internalLogQueue;
    }

    public void setInternalStageOn(boolean internalStageOn) {
        this.internalStageOn = internalStageOn;
    }

}
