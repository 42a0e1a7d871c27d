package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Request to the Push server; error replies carry errorCode, error and errorDescription.
 */
public class NXToyPushRequest extends NXToyRequest {
    public NXToyPushRequest() {
        // Only the Push server base URL is set here; no headers or body format are added.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push));
    }
}
