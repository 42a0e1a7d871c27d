// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): one HTTPS call of the library; subclasses set
// the method, headers and body.
package com.amazon.identity.auth.device.endpoint;

import android.content.Context;
import android.util.Pair;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.dataobject.AppInfo;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public abstract class BaseEndpoint<T extends PatchVersionStore> {
    protected final Context context;
    protected final AppInfo appInfo;
    protected final List<Pair<String, String>> parameters = new ArrayList<>();

    public BaseEndpoint(Context context, AppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
    }

    protected abstract void configureConnection(HttpsURLConnection urlConnection) throws ProtocolException;

    protected abstract void prepareRequestBody(HttpsURLConnection urlConnection) throws AuthError;

    protected List<Pair<String, String>> getHeaders() {
        return new ArrayList<>();
    }

    protected abstract String buildRequestBody() throws AuthError;
}
