// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): the app's registration from its API key.
package com.amazon.identity.auth.device.appid;

import android.content.Context;

import com.amazon.identity.auth.device.dataobject.AppInfo;

public class AppIdentifier {
    public AppInfo getAppInfo(String clientId, Context context) {
        if (!isApiKeyValid(clientId, context)) {
            return null;
        }
        return new AppInfo(clientId, context.getPackageName());
    }

    /**
     * Any non-blank key passes here; the library checks the key's signature against the app.
     */
    public boolean isApiKeyValid(String clientId, Context context) {
        return clientId != null && !clientId.trim().isEmpty();
    }
}
