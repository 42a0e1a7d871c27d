/*
 * Request aimed at the Boara server that sends JSON headers, an API key and a token-based
 * authorization header. It takes the base URL, key and token once, at construction, from the
 * config and session singletons. It then merges these headers into the base request's header map.
 */
package com.callalin.core.requestpostman.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

public class NXToyBoaraRequest extends NXToyRequest {
    public NXToyBoaraRequest() {
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.BoaraServer));

        // With a session token "abc" the header value becomes "Toy abc"; a later change to the
        // session token does not reach an already built request.
        final String toyAuth = "Toy " + NXToySessionManager.getInstance().getSession().getNptoken();

        Map<String, String> boaraRequestHeader = new ArrayMap<>();
        boaraRequestHeader.put(NXPToyServerRequestConstants.ACCEPT_HEADER_KEY, NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON);
        boaraRequestHeader.put(NXPToyServerRequestConstants.X_INFACE_API_KEY, NXPApplicationConfigManager.getInstance().getBoaraApiKey());
        boaraRequestHeader.put(NXPToyServerRequestConstants.AUTHORIZATION, toyAuth);

        super.putMessageHeader(boaraRequestHeader);
    }

    /**
     * The map becomes a JSON string, and getBytes() encodes it with the platform default charset.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }
}
