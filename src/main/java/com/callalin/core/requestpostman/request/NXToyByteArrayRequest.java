/*
 * Passes the reply body through as raw bytes. parseNetworkResponse hands response.data on
 * unchanged, with cache headers read from the response, and deliverResponse gives the bytes to the
 * listener. Failures go to the error listener passed to Request.
 */
package com.callalin.core.requestpostman.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley request whose response is the raw body bytes; callers override getBody and getHeaders.
 */
public class NXToyByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public NXToyByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // The listener may be null, and the bytes are then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
