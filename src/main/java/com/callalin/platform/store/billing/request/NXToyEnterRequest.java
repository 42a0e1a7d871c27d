/*
 * Builds a POST to /sdk/v1/enter carrying the service code, the market type and the package name,
 * with the ticket header, and reads the reply into NXToyEnterResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyEnterResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Enters the store for the service: the reply names the delivery version and the store licence key.
 */
public class NXToyEnterRequest extends NXToyStoreRequest {

    public NXToyEnterRequest(String serviceCode) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/enter");
        Map<String, Object> body = new HashMap<>();
        // The service code is sent under the client_id key, the key that other requests fill from
        // getClientId.
        body.put("client_id", serviceCode);
        body.put("market_type", NexonStore.getMarketType());
        body.put("package_name", NexonStore.getPackageName());
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyEnterResult.class);
    }
}
