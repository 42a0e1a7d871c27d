/*
 * Aims the request at the Store server URL from the app config and sends it with a JSON content
 * type header. Callers pass the body as a map to setMessageBody, which turns it into JSON bytes.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Request to the Store server: plain JSON body and reply; error replies carry error_code, error
 * and error_description.
 */
public class NXToyStoreRequest extends NXToyRequest {
    public NXToyStoreRequest() {
        // The URL string is fixed when the request is built, so a later config change does not
        // redirect it.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store));

        Map<String, String> header = new HashMap<>();
        header.put(NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_KEY, NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON);
        super.putMessageHeader(header);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }
}
