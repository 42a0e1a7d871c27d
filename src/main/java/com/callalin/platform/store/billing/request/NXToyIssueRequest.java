/*
 * Builds the POST request to /sdk/v1/issue. The body holds user, market and product identifiers,
 * the issue type and three encoded JSON payloads. The store ticket goes in the X-Toy-Ticket
 * header, and NXToyIssueResult is the response type.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.internal.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NXToyIssueRequest extends NXToyStoreRequest {

    public NXToyIssueRequest(String userId,
                             String marketProductId,
                             String iabProductId,
                             JSONObject gameMeta,
                             JSONObject servicePayload,
                             JSONObject stampPayload,
                             String issueType,
                             String inflowPath,
                             String inflowTxId,
                             int quantity) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/issue");

        // Each of the three JSON objects is turned into its text and passed through
        // Utility.base64EncodeStr. None of them may be null, since toString is called on each.
        String strGameMeta = Utility.base64EncodeStr(gameMeta.toString());
        String strServicePayload = Utility.base64EncodeStr(servicePayload.toString());
        String strStampPayload = Utility.base64EncodeStr(stampPayload.toString());

        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("user_type", "toy");
        body.put("market_type", NexonStore.getMarketType());
        body.put("product_id", marketProductId);
        body.put("client_id", iabProductId);
        body.put("issue_type", issueType);
        body.put("game_meta", strGameMeta);
        body.put("service_payload", strServicePayload);
        body.put("stamp_payload", strStampPayload);
        body.put("package_name", NexonStore.getPackageName());
        // Inflow path and inflow transaction id are optional. Each is added only when
        // Utility.isNotEmpty accepts it; otherwise its key is left out of the body.
        if (Utility.isNotEmpty(inflowPath)) {
            body.put("inflow_path", inflowPath);
        }
        if (Utility.isNotEmpty(inflowTxId)) {
            body.put("inflow_tx_id", inflowTxId);
        }
        // Quantity is sent as a string and only when above one: 1 or 0 leaves the key out, while 3
        // sends "3".
        if (quantity > 1) {
            body.put("quantity", String.valueOf(quantity));
        }
        super.setMessageBody(body);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyIssueResult.class);
    }
}
