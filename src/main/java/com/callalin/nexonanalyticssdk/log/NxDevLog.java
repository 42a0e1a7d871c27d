/*
 * Developer log entry: the setters store a numeric level and a message, and createLogBody copies
 * both into a fresh body map.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;

public class NxDevLog extends NxLog {
    private String message;
    private int level;

    public NxDevLog(int summaryType) {
        super(true, "NXLog_DevLog", summaryType);
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxDevLog");
        Map<String, Object> logBody = new HashMap<>();
        // Fields never set go in as their defaults, level 0 and a null message.
        logBody.put("level", level);
        logBody.put("message", message);

        super.setLogBody(logBody);
        return true;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
