/*
 * Base for endpoints sent as HTTPS GET requests. It sets the request method and writes no body,
 * and everything else comes from BaseEndpoint or from subclasses.
 */
package com.amazon.identity.auth.device.endpoint;

import android.content.Context;

import com.amazon.identity.auth.device.dataobject.AppInfo;

import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

public abstract class GetRequestEndpoint<T extends PatchVersionStore> extends BaseEndpoint<T> {
    public GetRequestEndpoint(final Context context, final AppInfo appInfo) {
        super(context, appInfo);
    }

    @Override
    protected void configureConnection(final HttpsURLConnection urlConnection) throws ProtocolException {
        // Any ProtocolException from setRequestMethod is passed on to the caller.
        urlConnection.setRequestMethod("GET");
    }

    // GET requests carry no body
    @Override
    protected void prepareRequestBody(final HttpsURLConnection urlConnection) {
    }
}
