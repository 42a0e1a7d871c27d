package com.callalin.nexonanalyticssdk.feature.config;

/**
 * The time sync server's answer: whether NXLog is on for this service, the log server to use, the
 * server's UTC time ("yyyy-MM-dd HH:mm:ss.SSS..."), and the client address as the server saw it.
 */
public class NxTimeSyncVo {
    /**
     * False when the answer leaves the flag out.
     */
    private boolean nxlogFlag;
    private String logServer;
    /**
     * Server time as text. It reaches the callback inside the body, together with the round trip
     * that NxTimeSyncWorker measured.
     */
    private String syncedTime;
    private String ipAddress;

    public boolean isNxlogFlag() {
        return nxlogFlag;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getSyncedTime() {
        return syncedTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
