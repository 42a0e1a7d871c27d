/*
 * The reply to the country check, read into is_purchasable.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the item may be bought where the user is.
 */
public class NXToyCheckCountryResult extends NXToyResult {

    /**
     * A boolean defaults to false, so it reads false unless it is set.
     */
    public boolean is_purchasable;

    public NXToyCheckCountryResult() {
        super();
    }
    public NXToyCheckCountryResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
    }
    public NXToyCheckCountryResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
    }
}
