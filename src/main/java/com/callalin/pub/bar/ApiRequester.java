/*
 * Runs HTTP calls through Volley on one background looper thread and turns every outcome into a
 * JSONObject: the server's reply on success, or an "error" object with an optional code and a
 * message. sendRequest and deliver post work to that thread, where performRequest builds the
 * request. The patch log URL is sent without waiting and yields null, while every other URL blocks
 * on a RequestFuture that awaitResponse maps to a result or an error. The handler and request
 * queue are static and created on first use, and the first handler use queues a security provider
 * install ahead of the first request.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class ApiRequester {

    private static String logUrl = "https://collector.example";
    /**
     * Created lazily by getHandler. Every request runs on its looper one at a time, so a request
     * blocked in awaitResponse delays the ones queued after it.
     */
    private static Handler handler;
    /**
     * One Volley queue shared by all requests, created on first use from the first caller's
     * context.
     */
    private static RequestQueue queue;

    /**
     * Maps the enum to Volley's method constant; anything other than POST, PUT or DELETE becomes
     * GET.
     */
    private static int toMethodCode(HttpMethod method) {
        int ret = Request.Method.GET;
        switch (method) {
            case POST:
                ret = Request.Method.POST;
                break;
            case PUT:
                ret = Request.Method.PUT;
                break;
            case DELETE:
                ret = Request.Method.DELETE;
                break;
            case GET:
            default:
                ret = Request.Method.GET;
                break;
        }
        return ret;
    }

    static String resolveHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (url.contains("://")) {
            url = url.substring(url.lastIndexOf("://") + 3);
        }
        if (url.contains("/")) {
            url = url.substring(0, url.indexOf("/"));
        }
        String ip = "0.0.0.0";
        try {
            InetAddress inetAddress = InetAddress.getByName(url);
            if (inetAddress != null) {
                ip = inetAddress.getHostAddress();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ip;
    }

    /**
     * Waits up to 150 seconds for the future, then sorts any failure. A timeout or a Volley
     * NoConnectionError gives those errors. A 400, 401 or 403 reply keeps the status and the
     * server's own "error" object, and any 5xx becomes a server failure carrying the status text.
     * Everything else goes to reportFailure, including other 4xx codes, interruption and Volley
     * errors without a network response.
     */
    private static JSONObject awaitResponse(Context context, RequestFuture<JSONObject> future) {
        JSONObject returnObject;
        try {
            returnObject = future.get(150, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Exception ex = e;
            returnObject = new JSONObject();

            if (ex instanceof TimeoutException) {
                NXPatcher.Error error = NXPatcher.Error.timedOut();
                putError(returnObject, error.getCode(), error.getMessage());
                return returnObject;
            }


            // ExecutionException wraps whatever the Volley error listener delivered, so the
            // connection or HTTP details are in the cause.
            if (ex.getCause() instanceof VolleyError) {
                if (ex.getCause() instanceof NoConnectionError) {
                    NXPatcher.Error error = NXPatcher.Error.connectionError();
                    putError(returnObject, error.getCode(), error.getMessage());
                    return returnObject;
                }

                NetworkResponse response = ((VolleyError) ex.getCause()).networkResponse;
                if (response != null) {
                    try {
                        // Example: a 403 with body {"error":{...}} returns status 403 and that
                        // error object unchanged. A 403 whose JSON has no "error" key gets a
                        // server-failed error built from "403".
                        switch (response.statusCode) {
                            case 400:
                            case 401:
                            case 403:
                                returnObject.put("status", response.statusCode);
                                // A body that is not JSON throws here and is handled by the catch
                                // below, which leaves "status" set and adds the
                                // unexpected-response error.
                                String reason = new String(response.data, "UTF-8");
                                JSONObject json = new JSONObject(reason);
                                if (json.has("error")) {
                                    returnObject.put("error", json.getJSONObject("error"));
                                } else {
                                    NXPatcher.Error error = NXPatcher.Error.serverFailed(Integer.toString(response.statusCode));
                                    putError(returnObject, error.getCode(), error.getMessage());
                                }
                                return returnObject;
                            default:
                                // True only for 500 to 599. For example, 503 returns a server
                                // failure, while 404 leaves the switch and ends in reportFailure.
                                if (!(response.statusCode < 500 || response.statusCode >= 600)) {
                                    NXPatcher.Error error = NXPatcher.Error.serverFailed(Integer.toString(response.statusCode));
                                    putError(returnObject, error.getCode(), error.getMessage());
                                    return returnObject;
                                }
                        }
                    } catch (JSONException | UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                        reportFailure(context, returnObject, e2);
                        return returnObject;
                    }
                }
            }
            reportFailure(context, returnObject, ex);
        } catch (Exception ex) {
            returnObject = new JSONObject();
            reportFailure(context, returnObject, ex);
        }

        return returnObject;
    }

    /**
     * The callback, if any, runs on the network thread, not the caller's thread. Without a
     * callback the request still runs and its result is dropped.
     */
    static void sendRequest(final Context context, final HttpMethod method, final String url, final JSONObject body, final ResultCallback callback) {
        getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(new ApiResponse(context, performRequest(context, method, url, body)));
                } else {
                    performRequest(context, method, url, body);
                }
            }
        });
    }

    /**
     * Works like sendRequest, but reads method, URL, body and callback from the request object;
     * getBody is evaluated on the network thread just before sending.
     */
    static void deliver(final Context context, final ApiRequest request) {
        getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = performRequest(context, request.getHttpMethod(), request.getUrl(), request.getBody(context));
                if (request.getCallback() != null) {
                    request.getCallback().onResponse(new ApiResponse(context, response));
                }
            }
        });
    }

    /**
     * Overwrites any "error" already in json with the unexpected-response error, and sends the
     * exception's message and stack trace to NXReport.
     */
    private static void reportFailure(Context context, JSONObject json, Exception ex) {
        NXPatcher.Error error = NXPatcher.Error.unexpectedNetworkResponse();
        putError(json, error.getCode(), error.getMessage());
        String message = ex.getLocalizedMessage();
        String stackTrace = PatchFileStore.getStackTraceText(ex);
        NXReport.getInstance().reportError(message, stackTrace);
    }

    /**
     * Replaces the "error" key in returnObject. A code of zero or less is left out, so the object
     * then holds only the message.
     */
    private static void putError(JSONObject returnObject, int code, String message) {
        try {
            JSONObject object = new JSONObject();
            if (code > 0) {
                object.put("code", code);
            }
            object.put("message", message);
            returnObject.put("error", object);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets Google Play services update the platform security provider. If services are missing or
     * need repair, the failure is only printed and requests go on with the existing provider.
     */
    private static void installProvider(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * The thread is started once and never quit. The install task is posted before the caller's
     * first task, and the looper runs tasks in order, so it completes before the first request.
     */
    private static Handler getHandler(final Context context) {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.network");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    installProvider(context);
                }
            });
        }

        return handler;
    }

    private static RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    /**
     * Returns null for the log URL, since that branch does not wait for a reply; otherwise returns
     * what awaitResponse built.
     */
    private static JSONObject performRequest(final Context context, final HttpMethod method, final String url, final JSONObject body) {
        JSONObject response = null;

        Logger.debug("Request : " + url + (body == null ? "" : body.toString()));

        if (TextUtils.equals(ServerInfo.PATCH.getLogUrl(), url)) {
            StringRequest request = new StringRequest(toMethodCode(method), url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.debug("Response : " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        Logger.debug("Response : " + error.getLocalizedMessage());
                    }
                }
            }) {
                @Override
                public byte[] getBody() {
                    // The body is sent as the JSON text in the platform default charset, and an
                    // absent body is sent as an empty one.
                    return (body == null ? "" : body.toString()).getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // 30 seconds for the first attempt, then up to two retries whose timeout grows by the
            // 1.5 multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30 * 1000, // timeout, 30 seconds
                    2, // retry, 2 times
                    1.5f));
            getQueue(context).add(request);
        } else {
            // The future serves as both the success and the error listener, so awaitResponse sees
            // either the JSON reply or an ExecutionException wrapping the VolleyError.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(toMethodCode(method), url, body, future, future);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30 * 1000, // timeout, 30 seconds
                    2, // retry, 2 times
                    1.5f));
            getQueue(context).add(request);

            // Blocks this thread until Volley hands the result to the future. This is why
            // performRequest is only called from tasks on the network thread.
            response = awaitResponse(context, future);

            Logger.debug("Response : " + response.toString());
        }

        return response;
    }

    /**
     * Receives the wrapped result on the network thread.
     */
    interface ResultCallback {
        void onResponse(ApiResponse response);
    }

    enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
