/*
 * Builds the POST request to /sdk/v1/subscription/issue. It uses the same user, market, product,
 * issue type and encoded payload fields as the one-time issue request, but has no inflow or
 * quantity fields. The X-Toy-Ticket header carries the store ticket, and responses are parsed into
 * NXToySubscriptionIssueResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToySubscriptionIssueResult;
import com.callalin.platform.store.internal.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NXToySubscriptionIssueRequest extends NXToyStoreRequest {

    public NXToySubscriptionIssueRequest(String userId,
                                         String marketProductId,
                                         String iabProductId,
                                         JSONObject gameMeta,
                                         JSONObject servicePayload,
                                         JSONObject stampPayload,
                                         String issueType) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/subscription/issue");

        // All three JSON objects must be non-null, because toString is called on each before
        // encoding with Utility.base64EncodeStr.
        String strGameMeta = Utility.base64EncodeStr(gameMeta.toString());
        String strServicePayload = Utility.base64EncodeStr(servicePayload.toString());
        String strStampPayload = Utility.base64EncodeStr(stampPayload.toString());

        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("user_type", "toy");
        // Market type and package name come from the store when the request is constructed, not
        // from the caller.
        body.put("market_type", NexonStore.getMarketType());
        body.put("product_id", marketProductId);
        body.put("client_id", iabProductId);
        body.put("issue_type", issueType);
        body.put("game_meta", strGameMeta);
        body.put("service_payload", strServicePayload);
        // The stampPayload argument is sent under the subscription_payload key, not stamp_payload.
        body.put("subscription_payload", strStampPayload);
        body.put("package_name", NexonStore.getPackageName());
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToySubscriptionIssueResult.class);
    }
}
