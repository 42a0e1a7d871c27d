/*
 * Builds a POST request to /sdk/registerFbBizToken.nx whose body carries the given facebookId and
 * fbBizToken. It uses the session manager's current auth credential and NPSN crypto for both
 * crypto slots, and parses the reply as NXPRegisterFbBizTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPRegisterFbBizTokenResult;

public class NXPRegisterFbBizTokenRequest extends NXToyBoltRequest {

    public NXPRegisterFbBizTokenRequest(String facebookId, String fbBizToken) {
        // The credential is read from the session singleton when the request is built, so the
        // request carries whichever session is active at that moment, not at send time.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/registerFbBizToken.nx");

        Map<String, Object> args = new HashMap<>();
        args.put("facebookId", facebookId);
        args.put("fbBizToken", fbBizToken);
        super.setMessageBody(args);
        super.setResultClass(NXPRegisterFbBizTokenResult.class);
    }
}
