/*
 * Builds a POST to /sdk/v1/item/purchasable naming the client, user and item, with the ticket
 * header. user_type is the store's fixed USER_TYPE constant, not a caller value, and the reply is
 * read into NXToyCheckCountryResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether the user may buy the item in the country the server sees the user in.
 */
public class NXToyCheckCountryRequest extends NXToyStoreRequest {

    public NXToyCheckCountryRequest(String clientId, String userId, String itemCode) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/item/purchasable");
        Map<String, Object> body = new HashMap<>();
        body.put("client_id", clientId);
        body.put("user_id", userId);
        body.put("user_type", NexonStore.USER_TYPE);
        body.put("item_code", itemCode);
        // The market type is taken from the store's static state at construction, so it is the one
        // set at that moment.
        body.put("market_type", NexonStore.getMarketType());
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyCheckCountryResult.class);
    }
}
