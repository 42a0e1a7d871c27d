/*
 * Sends the SDK's HTTP requests through one shared instance that owns a single-thread executor.
 * initialize() must run before getResponse or postNxLogToAsync, since only it creates that
 * executor; repeat calls do nothing. Requests built by NxRequestPost or NxRequestGet run as
 * Callables on that one worker, so they go out one at a time in submission order. postNxLog and
 * getInfo block for the reply, while postNxLogToAsync returns at once and only logs the outcome.
 */
package com.callalin.nexonanalyticssdk.network;

import com.callalin.nexonanalyticssdk.network.request.NxRequestGet;
import com.callalin.nexonanalyticssdk.network.request.NxRequestPost;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum NxNetwork {
    INSTANCE;
    
    public static final int TIME_OUT = 30000;
    private boolean initFlag;
    private ExecutorService executorService;
    
    public static NxNetwork getInstance() {
        return INSTANCE;
    }
    
    /**
     * Convenience overload with no extra header; the null extras leave the request without one.
     */
    public NxResponse getInfo(String url, String apiKey, String version) {
        return getInfo(url, apiKey, version, null, null);
    }
    
    /**
     * Blocks the caller until the single worker has run this request and every one queued before
     * it; NxRequest.call catches I/O failures itself and returns null, so a null result means the
     * send failed.
     */
    public NxResponse getResponse(NxRequest request) throws ExecutionException, InterruptedException {
        return executorService.submit(request).get();
    }
    
    /**
     * synchronized together with initFlag so that concurrent first calls still create only one
     * pool.
     */
    public synchronized void initialize() {
        if (!this.initFlag) {
            this.executorService = Executors.newFixedThreadPool(1);
            this.initFlag = true;
        }
    }
    
    /**
     * Returns true only for status 200; null or empty data or domain, a null response, any other
     * status or a thrown exception all give false, and all but the empty-input case are logged.
     */
    public boolean postNxLog(String data, String domain) {
        if (data != null && !data.isEmpty() && domain != null && !domain.isEmpty()) {
            NxLogcat.i("postNxLog(), Domain : " + domain + " Log send data : " + data);
            
            try {
                NxResponse response = getResponse(new NxRequestPost(domain, data, null).builder());

                if (response == null) {
                    NxLogcat.e("postNxLog(), Response value null!");
                    return false;
                }

                int statusCode = response.getStatusCode();

                if (statusCode == 200) {
                    NxLogcat.d("NxLog was sent Successfully!");
                    return true;
                } else {
                    NxLogcat.d("Failed to send Log, StatusCode : " + statusCode + "Error : " + response.getBody());
                }
            } catch (NullPointerException npe) {
                NxLogcat.e("NxNetwork.postNxLog(), NullPointException : " + npe.getMessage());
            } catch (Exception e) {
                NxLogcat.e("NxNetwork.postNxLog(), Exception : " + e.getMessage());
            }
        }
        return false;
    }
    
    public void postNxLogToAsync(String data, String domain) {
        NxLogcat.i("postNxLogToAsync(), Domain : " + domain + ", Log send data : " + data);
        NxRequest request = null;

        try {
            request = new NxRequestPost(domain, data, null).builder();
        } catch (MalformedURLException e) {
            NxLogcat.e("NxNetwork.postNxLog(), MalformedURL Exception : " + e.getMessage());
        }

        // Copied into an effectively final local so the anonymous Runnable can capture it; the
        // request is built here on the caller's thread but sent later on the worker thread.
        NxRequest finalRequest = request;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                NxResponse response = receiveResponse(finalRequest);

                if (response == null) {
                    NxLogcat.e("postNxLogToAsync(), Response value null!");
                    return;
                }

                int statusCode = response.getStatusCode();

                if (statusCode == 200) {
                    NxLogcat.i("postNxLogToAsync(), Log was sent Successfully!");
                } else {
                    NxLogcat.e("postNxLogToAsync(), Failed to send Log, StatusCode : " +
                            statusCode + "Error : " + response.getBody());
                }
            }
        });

    }

    /**
     * Runs the request on the current thread rather than through the executor.
     */
    public NxResponse receiveResponse(NxRequest request) {
        return request.call();
    }
    
    public NxResponse getInfo(String url, final String apiKey, final String apiVersion, String extraKey, String extraValue) {
        NxResponse response = null;
        try {
            HashMap<String, String> header = null;
            
            if (apiKey != null) {
                // apiKey becomes the header name and apiVersion its value, replacing the builder's
                // default key headers; e.g. apiKey "k" with version "1" sends only the header k:
                // 1. When apiKey is null the defaults are kept.
                header = new HashMap<String, String>(){{put(apiKey, apiVersion);}};
            }
            
            response = getResponse(new NxRequestGet(url, header, extraKey, extraValue).builder());
        } catch (Exception e) {
            NxLogcat.e(NxStringUtils.formatWithUSLocale("GetInfo(), URL:%s, Failure! %s, timeOut : ", url, e.getMessage(), TIME_OUT));
        }
        
        return response;
    }
}
