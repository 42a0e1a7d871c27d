/*
 * Mutable description of an HTTP request: URL, method, headers, body bytes and the class for
 * parsing the result. Subclasses fill it in their constructors, and an optional decorator can
 * transform the headers when they are read.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRequest {
    private String httpURL;
    private NXToyRequestMethod method;
    private Map<String, String> messageHeader;
    private byte[] messageBody;
    private Class<? extends NXToyResult> resultClass;

    @Nullable
    private RequestHeaderDecorator requestHeaderDecorator;

    public void setHttpURLWithoutPath(String httpURLWithoutPath) {
        this.httpURL = httpURLWithoutPath;
    }

    public String getHttpURL() {
        return httpURL;
    }

    /**
     * Concatenates onto the current URL, so the base must be set first; with no base the URL is
     * just the path, and a later setHttpURLWithoutPath discards added paths.
     */
    public void addPathToHttpURL(String path) {
        this.httpURL += path;
    }

    public void setMethod(NXToyRequestMethod method) {
        this.method = method;
    }

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void setMessageBody(byte[] messageBody) {
        this.messageBody = messageBody;
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    /**
     * Defaults are a GET with an empty header map, an empty body and an empty URL; resultClass
     * stays null until set.
     */
    public NXToyRequest() {
        messageHeader = new HashMap<>();
        method = NXToyRequestMethod.GET;
        messageBody = "".getBytes();
        httpURL = "";
    }

    /**
     * Merges into the existing map; for a repeated key the later value wins, and earlier keys are
     * kept.
     */
    public void putMessageHeader(@NonNull Map<String, String> addedMessageHeader) {
        messageHeader.putAll(addedMessageHeader);
    }

    /**
     * With a decorator, callers get whatever map it returns for the stored headers; the stored
     * field itself is not reassigned here.
     */
    public Map<String, String> getMessageHeader() {
        if (requestHeaderDecorator != null) {
            return requestHeaderDecorator.getMessageHeader(messageHeader);
        } else{
            return messageHeader;
        }
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public void setRequestHeaderDecorator(@Nullable RequestHeaderDecorator requestHeaderDecorator) {
        this.requestHeaderDecorator = requestHeaderDecorator;
    }
}
