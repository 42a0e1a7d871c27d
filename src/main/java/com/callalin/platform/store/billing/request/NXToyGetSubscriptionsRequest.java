/*
 * Builds a POST to /sdk/v1/subscription/list for one user, with the ticket header, and reads the
 * reply into NXToyGetSubscriptionsResult. Unlike the restore request, its body has no market_type.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyGetSubscriptionsResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the subscriptions the server has linked to the user.
 */
public class NXToyGetSubscriptionsRequest extends NXToyStoreRequest {

    public NXToyGetSubscriptionsRequest(String userId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/subscription/list");
        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("user_type", NexonStore.USER_TYPE);
        // The client id and package name come from the store's static state, not from the caller.
        body.put("client_id", NexonStore.getClientId());
        body.put("package_name", NexonStore.getPackageName());
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyGetSubscriptionsResult.class);
    }
}
