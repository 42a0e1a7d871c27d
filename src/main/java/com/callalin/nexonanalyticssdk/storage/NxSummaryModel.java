/*
 * Pairs a log type name with an integer summary type, giving one entry for the per-type summary
 * counts the repository keeps when logs are recorded or removed.
 */
package com.callalin.nexonanalyticssdk.storage;

public class NxSummaryModel {
    private String logType;
    private int summaryType;

    public NxSummaryModel(String logType, int summaryType) {
        this.logType = logType;
        this.summaryType = summaryType;
    }

    public String getLogType() {
        return logType;
    }

    public int getSummaryType() {
        return summaryType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setSummaryType(int summaryType) {
        this.summaryType = summaryType;
    }
}
