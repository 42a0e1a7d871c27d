/*
 * Holds one process-wide set of send and delete counters and flags, created on the first
 * getInstance call. The add methods accumulate into the counters while the setters overwrite them,
 * so a set after adds discards the accumulated value.
 */
package com.callalin.nexonanalyticssdk.test;

public class NxTESTInfos {
    private static NxTESTInfos INSTANCE;

    private long sendTryLogCount = 0L;
    private long sendCompletedLogCount = 0L;
    private long remainLogConunt = 0L;
    private long deletedLogCount = 0L;
    private boolean sendSuccess = false;
    private boolean firstSendTryCompletedFlag = false;

    /**
     * The instance is created on the first call and reused afterwards; nothing here resets its
     * counters.
     */
    public static NxTESTInfos getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NxTESTInfos();
        }

        return INSTANCE;
    }

    /**
     * Accumulates; setDeletedLogCount replaces the value instead.
     */
    public void addDeletedLogCount(long addCount){
        this.deletedLogCount += addCount;
    }

    /**
     * Accumulates like addDeletedLogCount; setSendCompletedLogCount overwrites.
     */
    public void addSendCompletedLogCount(long addCount){
        this.sendCompletedLogCount += addCount;
    }

    public long getDeletedLogCount() {
        return this.deletedLogCount;
    }

    public long getRemainLogConunt() {
        return this.remainLogConunt;
    }

    public long getSendCompletedLogCount() {
        return this.sendCompletedLogCount;
    }

    public long getSendTryLogCount() {
        return this.sendTryLogCount;
    }

    public boolean isFirstSendTryCompletedFlag() {
        return firstSendTryCompletedFlag;
    }

    public boolean isSendSuccess() {
        return this.sendSuccess;
    }

    public void setDeletedLogCount(long deletedLogCount) {
        this.deletedLogCount = deletedLogCount;
    }

    public void setFirstSendTryCompletedFlag(boolean flag) {
        this.firstSendTryCompletedFlag = flag;
    }

    public void setRemainLogConunt(long remainLogConunt) {
        this.remainLogConunt = remainLogConunt;
    }

    public void setSendCompletedLogCount(long sendCompletedLogCount) {
        this.sendCompletedLogCount = sendCompletedLogCount;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public void setSendTryLogCount(long sendTryLogCount) {
        this.sendTryLogCount = sendTryLogCount;
    }

}
