/*
 * Each run sends one GET to the timesync URL and times it on the elapsed-realtime clock. On a 200
 * answer, the body and that duration go to the callback, and then the success stage is logged. Any
 * other outcome logs a failure stage carrying the status and error, and the callback is skipped.
 * The host is read from NxLogSendWorker's static fields when the URL is built.
 */
package com.callalin.nexonanalyticssdk.feature.config;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxTimeSyncCallback;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.network.NxResponse;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;

/**
 * One-shot task that asks the log server for its time and hands the answer, with the measured
 * round trip in ms, to the callback; success and failure are reported as internal stages 7 and 8.
 */
public class NxTimeSyncWorker implements Runnable {
    public static String timeSyncURLFormat = "%s://%s/timesync";

    private final NxTimeSyncCallback callback;

    public NxTimeSyncWorker(NxTimeSyncCallback callback) {
        this.callback = callback;
    }

    /**
     * The time sync is asked from the host logs are sent to.
     */
    public static String getDomain() {
        return NxStringUtils.formatWithUSLocale(timeSyncURLFormat, NxLogSendWorker.logProtocol, NxLogSendWorker.logSendHostUri);
    }

    @Override
    public void run() {
        // Elapsed realtime does not move when the wall clock is changed, so the round trip stays
        // correct. The measured time covers the whole getInfo call.
        long requestTime = SystemClock.elapsedRealtime();
        NxResponse response = NxNetwork.getInstance().getInfo(getDomain(), null, null);
        long transitTime = SystemClock.elapsedRealtime() - requestTime;

        if (response == null || response.getStatusCode() != 200) {
            // -1 stands for no response at all, with "no response" in place of the error body.
            int statusCode = response == null ? -1 : response.getStatusCode();
            String error = response == null ? "no response" : response.getBody();
            NxLogcat.e("TimeSync failed, status code : " + statusCode + ", error : " + error);
            NxInternalStage.getInstance().sendInternalStageLog(
                    NxInternalStage.INTERNAL_STAGE_CODE_FAIL_TIME_SYNC,
                    NxStringUtils.formatWithUSLocale(NxInternalStage.INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC, statusCode, error));
            return;
        }

        NxLogcat.d("TimeSync response : " + response.getBody() + ", transit time : " + transitTime);
        // The success stage goes out only after the callback returns, so a callback that throws
        // leaves neither stage logged.
        callback.setUpTimeSyncInfo(response.getBody(), transitTime);
        NxInternalStage.getInstance().sendInternalStageLog(
                NxInternalStage.INTERNAL_STAGE_CODE_SUCCESS_TIME_SYNC,
                NxInternalStage.INTERNAL_STAGE_COMMENT_SUCCESS_TIME_SYNC);
    }
}
