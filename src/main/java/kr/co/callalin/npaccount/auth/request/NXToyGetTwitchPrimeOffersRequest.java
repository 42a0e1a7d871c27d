/*
 * Builds a POST request for the prime offers of one game under the COMMON crypto type. The
 * caller's gameId is the only body field, and the reply binds to its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

public class NXToyGetTwitchPrimeOffersRequest extends NXToyBoltRequest {
    public NXToyGetTwitchPrimeOffersRequest(String gameId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/twitch/prime/getOffers.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("gameId", gameId);
        super.setMessageBody(body);

        super.setResultClass(NXPToyTwitchPrimeOffersResult.class);
    }
}
