/*
 * Stability log entry built in one of two shapes chosen at construction. A stage log records its
 * stage code and advances the shared previous stage in NxLogInfo; an error log reports the current
 * previous stage together with its error code.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;

public class NxStabilityLog extends NxLog {

    private int stageCode;
    private String comment;
    private int errorCode;
    private boolean stageLogType;

    public NxStabilityLog(int summaryType, boolean stageLog) {
        super(true, "stability", summaryType);
        stageLogType = stageLog;
    }

    public int getStageCode() {
        return stageCode;
    }

    public String getComment() {
        return comment;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setStageCode(int code) {
        stageCode = code;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setErrorCode(int code) {
        errorCode = code;
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxStabilityLog");
        Map<String, Object> logBody = new HashMap<>();

        if (stageLogType == true) {
            // For example, with a shared previous stage of 3 and stage code 5, the body gets stage
            // 5 and prevStage 3, and the shared value becomes 5 for the next log.
            logBody.put("stage", stageCode);
            logBody.put("prevStage", NxLogInfo.getInstance().getPrevStage());
            logBody.put("errorCode", -9999);
            NxLogInfo.getInstance().setPrevStage(stageCode);
        } else {
            logBody.put("stage", NxLogInfo.getInstance().getPrevStage());
            logBody.put("prevStage", -9999);
            logBody.put("errorCode", errorCode);
        }

        if (comment != null) {
            logBody.put("comment", comment);
        }
        super.setLogBody(logBody);
        return true;
    }
}
