/*
 * Pairs one log entry with its Volley POST and a flag that tells the flush pass whether the
 * request is in flight; the logger sets the flag when queuing and clears it on error so the entry
 * is sent again.
 */
package com.callalin.core.toylog.model;

import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;

public class NXToyLogRequest {
    private NXToyByteArrayRequest volleyByteArrayRequest;

    private NXToyLog toyLog;

    private boolean sentLog = false;

    public boolean isSentLog() {
        return sentLog;
    }

    public void setSentLog(boolean sentLog) {
        this.sentLog = sentLog;
    }

    public NXToyLog getToyLog() {
        return toyLog;
    }

    public NXToyByteArrayRequest getVolleyByteArrayRequest() {
        return volleyByteArrayRequest;
    }

    public void setToyLog(NXToyLog toyLog) {
        this.toyLog = toyLog;
    }

    public void setVolleyByteArrayRequest(NXToyByteArrayRequest volleyByteArrayRequest) {
        this.volleyByteArrayRequest = volleyByteArrayRequest;
    }
}
