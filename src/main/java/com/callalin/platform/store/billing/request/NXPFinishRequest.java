/*
 * Builds a POST to /sdk/v1/finish whose body holds only the stamp token, with the store ticket in
 * the X-Toy-Ticket header; the reply is read as a plain NXToyResult, so it carries nothing beyond
 * the base result.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Finishes the stamp whose token the purchase step returned, once the game has given the item.
 */
public class NXPFinishRequest extends NXToyStoreRequest {

    public NXPFinishRequest(String stampToken) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/finish");
        Map<String, Object> body = new HashMap<>();
        body.put("stamp_token", stampToken);
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        // The ticket is read when the request is built, not when it is sent.
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyResult.class);
    }
}
