package com.callalin.core.toylog.constant;

/**
 * Log levels in rising order; the loggers compare them by value.
 */
public enum NXToyLogLevel {
    VERBOSE(0),
    DEVELOP(1),
    DEBUG(2),
    INFO(3),
    ERROR(4);

    private final int value;

    /**
     * Values rise with severity, so keep them in order when adding a level.
     */
    NXToyLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
