/*
 * Builds a POST request to /sdk/v1/stamp/status whose body carries only the stamp id. The store
 * ticket goes in the X-Toy-Ticket header, and responses are parsed into NXPToyStampStatusResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXPToyStampStatusResult;

import java.util.HashMap;
import java.util.Map;

public class NXPToyStampStatusRequest extends NXToyStoreRequest {

    public NXPToyStampStatusRequest(String stampId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/stamp/status");
        Map<String, Object> body = new HashMap<>();
        body.put("stamp_id", stampId);
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        // The ticket is read here, at construction, and stored in the header map.
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXPToyStampStatusResult.class);
    }
}
