/*
 * Static helpers that look up app registration data or check an API key for a client id. Each call
 * logs the client id under a fixed tag and then delegates to a newly built AppIdentifier, so
 * nothing is kept between calls.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;

import com.amazon.identity.auth.device.appid.AppIdentifier;
import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.map.device.utils.LogHelper;

public final class ApiKeyHelper {
    private static final String LOG_TAG;

    private ApiKeyHelper() {
        super();
    }

    public static AppInfo getAppInfo(final String clientId, final Context context) {
        LogHelper.log(ApiKeyHelper.LOG_TAG, "getAppInfo for " + clientId);
        // Whatever AppIdentifier returns is passed back unchanged.
        return new AppIdentifier().getAppInfo(clientId, context);
    }

    public static boolean isApiKeyValid(final String clientId, final Context context) {
        LogHelper.log(ApiKeyHelper.LOG_TAG, "isAPIKeyValid for " + clientId);
        return new AppIdentifier().isApiKeyValid(clientId, context);
    }

    static {
        LOG_TAG = "com.amazon.identity.auth.device.authorization.api.b";
    }
}
