/*
 * Builds a body-less POST to /sdk/getEmailPolicy.nx with the session's auth credential and NPSN
 * crypto, and parses the reply as NXToyEmailPolicyResult, the result type the delete request also
 * uses.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

public class NXToyGetEmailPolicyRequest extends NXToyBoltRequest {
    /**
     * No email or other argument is taken, so the server sees no body map for this request.
     */
    public NXToyGetEmailPolicyRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getEmailPolicy.nx");

        super.setResultClass(NXToyEmailPolicyResult.class);
    }
}
