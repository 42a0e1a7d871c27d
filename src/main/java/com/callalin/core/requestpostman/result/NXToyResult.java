package com.callalin.core.requestpostman.result;

/**
 * What every request and job hands back: an error code (0 is success), its text and detail, and
 * the tag of the request it answers. Subclasses add the server's result fields.
 */
public class NXToyResult extends NXClassInfo {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    /**
     * Tag of the request this result answers. It stays 0 unless the four-argument constructor sets
     * it.
     */
    public int requestTag;

    /**
     * Defaults to success: code 0, empty text and detail, and tag 0.
     */
    public NXToyResult() {
        this(0, "", "");
    }

    /**
     * The detail defaults to an empty string, not null.
     */
    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }
}
