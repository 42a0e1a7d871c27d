/*
 * Builds a POST to /sdk/v1/purchase that pairs a stamp id with the vendor's purchase data, adds
 * the market type and package name from the store, sends the ticket header, and reads the reply
 * into NXToyPurchaseResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the vendor receipt of the stamp to be verified; the reply carries the stamp token.
 */
public class NXToyPurchaseRequest extends NXToyStoreRequest {

    public NXToyPurchaseRequest(String stampId, String purchaseData) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/purchase");
        Map<String, Object> body = new HashMap<>();
        body.put("stamp_id", stampId);
        // The purchase data is put into the body map as passed in; this constructor does no check
        // on it.
        body.put("purchase_data", purchaseData);
        body.put("market_type", NexonStore.getMarketType());
        body.put("package_name", NexonStore.getPackageName());
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyPurchaseResult.class);
    }
}
