package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;

import java.util.Map;

/**
 * A client log with a type and body given by the caller; used for the once-per-key logs, whose
 * bare name is claimed in NxLogInfo's process-wide once-only set.
 */
public class NxCustomLog extends NxLog {

    public NxCustomLog(String type, int summaryType, Map<String, Object> body) {
        // Passes true where NxRequestLog passes false, so this one is handled as a stored log.
        super(true, type, summaryType, body);
    }

    /**
     * True only the first time this name is claimed in the process.
     */
    public boolean checkAndSetOnlyOnceType(String type) {
        // After the first claim, every later call with the same name returns false.
        return NxLogInfo.checkAndSetOnlyOnceType(type);
    }
}
