/*
 * Builds a POST to /sdk/v1/subscription/link that pairs a subscription id with the vendor's
 * purchase data, with the market type, package name and ticket header read from the store. The
 * reply is read into NXToySubscriptionLinkResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionLinkResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Links the vendor subscription purchase to the server subscription id.
 */
public class NXToySubscriptionLinkRequest extends NXToyStoreRequest {

    public NXToySubscriptionLinkRequest(String subscriptionId, String purchaseData) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/subscription/link");
        Map<String, Object> body = new HashMap<>();
        body.put("subscription_id", subscriptionId);
        // Same key as in the purchase request; only the id key differs.
        body.put("purchase_data", purchaseData);
        body.put("market_type", NexonStore.getMarketType());
        body.put("package_name", NexonStore.getPackageName());
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToySubscriptionLinkResult.class);
    }
}
