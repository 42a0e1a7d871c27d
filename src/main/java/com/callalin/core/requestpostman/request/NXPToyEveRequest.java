package com.callalin.core.requestpostman.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Request to the Eve server, whose domain the enterToy result stores in the preferences: plain
 * JSON body and reply; error replies carry errorCode, errorText and errorDetail as Bolt's do.
 */
public class NXPToyEveRequest extends NXToyRequest {
    public NXPToyEveRequest() {
        // The domain is read from preferences once, here. A later change reaches only requests
        // built afterwards.
        super.setHttpURLWithoutPath(NXToyCommonPreferenceController.getInstance().getEveDomain());

        Map<String, String> header = new HashMap<>();
        header.put(NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_KEY, NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON);
        super.putMessageHeader(header);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // getBytes() uses the default charset, which is UTF-8 on Android.
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }
}
