/*
 * Holds one stored log record: its key, type, flag, backing file name, time-sync state, timestamp,
 * country and the parsed log body. Every field except the body is supplied at construction.
 * NxLogRepositoryImpl.getLogInfo(long, int) fills the body afterwards by reading the file named
 * here and merging the time and country fields into it.
 */
package com.callalin.nexonanalyticssdk.storage;

import java.util.Map;

public class NxLogModel {
    private long logId;
    private String logType;
    private int nxlogFlag;
    /**
     * Names the file that holds the log body. The repository uses it both to read the contents
     * back and to delete the file when the record is removed.
     */
    private String logFileName;
    /**
     * Passed together with currentTime to NxLogMapper.mapTimeSyncAndCurrentTime, which stamps both
     * into the log body read from the file.
     */
    private boolean timeSync;
    private long currentTime;
    private String countryName;
    /**
     * Null or stale until a repository read calls setLogContents. The map is stored by reference,
     * so later changes to it show through this model.
     */
    private Map<String, Object> logContents;

    public NxLogModel(long logId, String logType, int nxlogFlag, String logFileName, boolean timeSync, long currentTime, String countryName, Map<String, Object> logContents) {
        this.logId = logId;
        this.logType = logType;
        this.nxlogFlag = nxlogFlag;
        this.logFileName = logFileName;
        this.timeSync = timeSync;
        this.currentTime = currentTime;
        this.countryName = countryName;
        this.logContents = logContents;
    }

    public String getCountryName() {
        return countryName;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public Map<String, Object> getLogContents() {
        return logContents;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public long getLogId() {
        return logId;
    }

    public String getLogType() {
        return logType;
    }

    public int getNxlogFlag() {
        return nxlogFlag;
    }

    public boolean isTimeSync() {
        return timeSync;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setLogContents(Map<String, Object> logContents) {
        this.logContents = logContents;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setNxlogFlag(int nxlogFlag) {
        this.nxlogFlag = nxlogFlag;
    }

    public void setTimeSync(boolean timeSync) {
        this.timeSync = timeSync;
    }
}
