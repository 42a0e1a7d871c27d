/*
 * The reply to the purchase request; the finish request later sends stamp_token back.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The verified stamp and the token that finishes it.
 */
public class NXToyPurchaseResult extends NXToyResult {

    public String stamp_id;
    public String stamp_token;

    public NXToyPurchaseResult() {
        super();
    }
    public NXToyPurchaseResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
    }
    public NXToyPurchaseResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
    }
}
