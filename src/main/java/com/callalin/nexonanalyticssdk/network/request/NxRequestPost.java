/*
 * Builds a POST NxRequest that sends postData to a domain, optionally with a replacement
 * key-header map.
 */
package com.callalin.nexonanalyticssdk.network.request;

import com.callalin.nexonanalyticssdk.network.NxRequest;

import java.net.MalformedURLException;
import java.util.HashMap;

public class NxRequestPost extends NxRequest.Builder {
    private HashMap<String, String> apiKey = null;
    private final String domain;
    private final String postData;
    public static final int TIME_OUT = 30000;
 
    public NxRequestPost(String domain, String postData, HashMap<String, String> apiKey) {
        this.domain = domain;
        this.postData = postData;
        this.apiKey = apiKey;
    }

    /**
     * Sets only the connect timeout, so the read timeout keeps the Builder default of
     * NxNetwork.TIME_OUT; post() switches the method from GET to POST.
     */
    public NxRequest builder() throws MalformedURLException {
        return new NxRequest.Builder().url(this.domain)
                .apiKey(this.apiKey)
                .connectionTimeout(TIME_OUT)
                .post(this.postData)
                .build();
    }
}
