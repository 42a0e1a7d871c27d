/*
 * Response model whose snake_case public fields hold a client id, a delivery_v2 flag, the market
 * type and public key data. Each of the three constructors just forwards to NXToyResult.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyEnterResult extends NXToyResult {

    public String client_id;
    public boolean delivery_v2;
    public String market_type;
    public String public_key_data;

    public NXToyEnterResult() {
        super();
    }
    public NXToyEnterResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
    }
    public NXToyEnterResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
    }
}
