/*
 * Builds a POST to /sdk/v1/restore for one user, with the ticket header, and reads the reply into
 * NXToyRestoreResult. Only userId comes from the caller.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's stamps that were verified but not finished, to be given again.
 */
public class NXToyRestoreRequest extends NXToyStoreRequest {

    public NXToyRestoreRequest(String userId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/restore");
        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("user_type", NexonStore.USER_TYPE);
        body.put("client_id", NexonStore.getClientId());
        // The client id, market type and package name are all read from the store's static state
        // at construction.
        body.put("market_type", NexonStore.getMarketType());
        body.put("package_name", NexonStore.getPackageName());
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyRestoreResult.class);
    }
}
