// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): holds an authorization's outcome until the
// app is back in front (q() is the activity's resume, as the callers name it), then tells the registered listener.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

public class RequestContext {
    private final Context context;
    private AuthorizeListener listener;
    private AuthorizeResult pending;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public Context getContext() {
        return context;
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /** The authorization page answered: the result waits for the app's resume (the page returns to it). */
    public void complete(AuthorizeResult result) {
        pending = result;
        // This stub delivers the result on the next main-loop pass even without a resume; the
        // library waits for q().
        new Handler(Looper.getMainLooper()).post(this::q);
    }

    public void q() {
        AuthorizeResult result = pending;
        pending = null;
        if (result != null && listener != null) {
            listener.onSuccess(result);
        }
    }
}
