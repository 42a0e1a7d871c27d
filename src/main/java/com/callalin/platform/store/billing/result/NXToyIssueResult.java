package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The stamp issued for a purchase: its id, the encrypted user id for the vendor and the payload
 * the vendor purchase carries.
 */
public class NXToyIssueResult extends NXToyResult {

    /**
     * stamp_id is later sent in NXToyPurchaseRequest with the vendor's purchase data.
     */
    public String stamp_id;
    public String enc_user_id;
    /**
     * Carried by the vendor purchase made for this stamp.
     */
    public String payload;

    public NXToyIssueResult() {
        super();
    }
    public NXToyIssueResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
    }
    public NXToyIssueResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
    }
}
