package com.callalin.core.requestpostman.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * A request to the Store server: plain JSON both ways; subclasses add the path, body and the
 * store ticket header.
 */
public class NXToyStoreRequest extends NXToyRequest {
    public NXToyStoreRequest() {
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store));

        Map<String, String> storeRequestHeader = new ArrayMap<>();
        storeRequestHeader.put(NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_KEY, NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON);
        storeRequestHeader.put(NXPToyServerRequestConstants.ACCEPT_HEADER_KEY, NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON);
        super.putMessageHeader(storeRequestHeader);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }
}
