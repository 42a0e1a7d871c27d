/*
 * Exception log entry whose body holds one list of crash dump maps under the crashdumps key; it
 * passes a false log-type flag and summary type 0 to NxLog.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxExceptionLog extends NxLog {
    private List<Map<String, Object>>  exceptionInfo;
    public static final String TYPE_SDK_EXCEPTION = "NXLog_Exception";

    public NxExceptionLog() {
        super(false, TYPE_SDK_EXCEPTION, 0);
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxExceptionLog");
        Map<String, Object> logBody = new HashMap<>();
        // The list goes in by reference, and a list that was never set goes in as null.
        logBody.put("crashdumps", exceptionInfo);

        super.setLogBody(logBody);
        return true;
    }

    public void setExceptionInfo(List<Map<String, Object>> exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }
}
