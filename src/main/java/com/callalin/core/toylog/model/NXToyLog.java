package com.callalin.core.toylog.model;

import com.callalin.core.toylog.constant.NXToyLogLevel;

/**
 * One log entry: its level and its JSON text as sent to the log server.
 */
public class NXToyLog {
    private final NXToyLogLevel logLevel;
    private final String log;

    /**
     * Both values are final and stored as given; only the level has a getter here.
     */
    public NXToyLog(NXToyLogLevel logLevel, String log) {
        this.logLevel = logLevel;
        this.log = log;
    }

    public NXToyLogLevel getLogLevel() {
        return logLevel;
    }
}
