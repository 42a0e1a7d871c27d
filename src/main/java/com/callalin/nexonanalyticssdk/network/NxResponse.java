package com.callalin.nexonanalyticssdk.network;

/**
 * One HTTP answer: the status code and the body text (null when there was none).
 */
public class NxResponse {
    /**
     * Any status is kept as given; callers decide which codes count as success.
     */
    private final int statusCode;
    private final String body;

    public NxResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
