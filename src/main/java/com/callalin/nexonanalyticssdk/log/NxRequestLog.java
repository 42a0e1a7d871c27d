package com.callalin.nexonanalyticssdk.log;

import java.util.Map;

/**
 * Carries a request to the handler thread (a key and value, a data map, or the scheduler start
 * flag); built with super(false, null, 0), so it is never stored as a log itself.
 */
public class NxRequestLog extends NxLog {
    /**
     * Only the fields a request needs are set. The rest keep their defaults of null and false, so
     * readers must allow for null.
     */
    private String key;
    private Object value;
    private Map<String, Object> requestData;
    /**
     * False unless set; only a scheduler start request sets it.
     */
    private boolean firstStartScheduler;

    public NxRequestLog() {
        super(false, null, 0);
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Map<String, Object> getRequestData() {
        return requestData;
    }

    public boolean isFirstStartScheduler() {
        return firstStartScheduler;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setRequestData(Map<String, Object> requestData) {
        this.requestData = requestData;
    }

    public void setFirstStartScheduler(boolean firstStartScheduler) {
        this.firstStartScheduler = firstStartScheduler;
    }
}
