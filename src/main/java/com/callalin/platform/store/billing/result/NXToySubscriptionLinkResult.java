package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The user and server subscription id the vendor subscription was linked to.
 */
public class NXToySubscriptionLinkResult extends NXToyResult {

    /**
     * Both fields stay null when the result is built only from an error code and message.
     */
    public String user_id;
    public String subscription_id;

    public NXToySubscriptionLinkResult() {
        super();
    }
    public NXToySubscriptionLinkResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
    }
    /**
     * This form also keeps the raw HTTP body along with the error code and message.
     */
    public NXToySubscriptionLinkResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
    }
}
