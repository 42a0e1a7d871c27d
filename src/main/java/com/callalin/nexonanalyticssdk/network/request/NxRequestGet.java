/*
 * Builds a GET NxRequest from a domain, an optional key-header map and an optional extra header,
 * holding them until builder() is called.
 */
package com.callalin.nexonanalyticssdk.network.request;

import com.callalin.nexonanalyticssdk.network.NxRequest;

import java.net.MalformedURLException;
import java.util.HashMap;

public class NxRequestGet extends NxRequest.Builder {
    private HashMap<String, String> apiKey;
    private final String domain;
    private final String extraKey;
    private final String extraValue;
    public static final int TIME_OUT = 30000;
 
    public NxRequestGet(String domain,
                        HashMap<String, String> apiKey,
                        String extraKey,
                        String extraValue) {
        this.domain = domain;
        this.apiKey = apiKey;
        this.extraKey = extraKey;
        this.extraValue = extraValue;
    }

    /**
     * Creates a fresh NxRequest.Builder with both timeouts at 30000 ms. A null apiKey keeps the
     * default key headers, and because the URL is parsed here, a malformed domain throws.
     */
    public NxRequest builder() throws MalformedURLException {
        return new NxRequest.Builder().connectionTimeout(TIME_OUT)
                .readTimeout(TIME_OUT)
                .url(this.domain)
                .apiKey(this.apiKey)
                .extraHeader(this.extraKey, this.extraValue)
                .build();
    }
}
