/*
 * Builds a POST to /sdk/getCountry.nx carrying the mcc and mnc values, using the session's auth
 * credential with COMMON crypto, and parses the reply as NXToyCountryResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyCountryResult;

public class NXToyGetCountryRequest extends NXToyBoltRequest {
    /**
     * This takes mcc first and mnc second. The body keys are named, so the order of the put calls
     * below does not affect the request.
     */
    public NXToyGetCountryRequest(int mcc, int mnc) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getCountry.nx");

        Map<String, Object> args = new HashMap<>();
        args.put("mnc", mnc);
        args.put("mcc", mcc);

        super.setMessageBody(args);
        super.setResultClass(NXToyCountryResult.class);
    }
}
