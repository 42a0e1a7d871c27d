/*
 * Builds a POST request under the COMMON crypto type that sends a third-party token and its state
 * as tpaToken and tpaState. The reply binds to NXToyNexonSNResult, the same result class the
 * ID-and-password login request uses.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

public class NXToyGetNexonSNByTPARequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByTPARequest(String tpaToken, String tpaState) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByTPA.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("tpaToken", tpaToken);
        body.put("tpaState", tpaState);
        super.setMessageBody(body);

        super.setResultClass(NXToyNexonSNResult.class);
    }
}
