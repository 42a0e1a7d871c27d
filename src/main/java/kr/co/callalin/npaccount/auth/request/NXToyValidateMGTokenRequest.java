/*
 * Builds a POST request that submits an MGToken for validation and parses the reply as
 * NXToyValidateMGTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyValidateMGTokenResult;

/**
 * MGToken 인증 요청
 *
 */
public class NXToyValidateMGTokenRequest extends NXToyBoltRequest {

    public NXToyValidateMGTokenRequest(String mgToken) {

        // Unlike the NPSN requests beside it, this request uses COMMON crypto in both slots, while
        // still taking the session manager's auth credential.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validateMGToken.nx");

        HashMap<String, Object> messageBody = new HashMap<>();
        // The token is the only body field, sent under the key mgToken.
        messageBody.put("mgToken", mgToken);
        super.setMessageBody(messageBody);

        super.setResultClass(NXToyValidateMGTokenResult.class);
    }

}
