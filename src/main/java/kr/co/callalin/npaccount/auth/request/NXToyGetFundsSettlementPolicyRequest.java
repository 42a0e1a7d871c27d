/*
 * Builds a POST request for the funds settlement policy that has no body fields, only the path and
 * the session manager's auth credential. It uses the NPSN crypto type in both directions and binds
 * the reply to NXToyFundsSettlementPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

public class NXToyGetFundsSettlementPolicyRequest  extends NXToyBoltRequest {
    public NXToyGetFundsSettlementPolicyRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getFudnsSettlementPolicy.nx");
        super.setResultClass(NXToyFundsSettlementPolicyResult.class);
    }
}
