package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The subscription issued for a purchase: its id, the encrypted user id and the vendor payload.
 */
public class NXToySubscriptionIssueResult extends NXToyResult {

    /**
     * These stay null unless set after construction, including when the result is built from an
     * error code and message.
     */
    public String subscription_id;
    public String enc_user_id;
    public String payload;

    public NXToySubscriptionIssueResult() {
        super();
    }
    public NXToySubscriptionIssueResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
    }
    /**
     * This form also keeps the raw HTTP body along with the error code and message.
     */
    public NXToySubscriptionIssueResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
    }
}
