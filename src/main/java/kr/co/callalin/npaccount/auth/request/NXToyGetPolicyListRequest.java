/*
 * Builds a POST request for the policy list under the NPSN crypto type, keyed by the mcc and mnc
 * the caller passes. Both values are sent as plain ints with no range check, and the reply binds
 * to NXToyGetPolicyListResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

public class NXToyGetPolicyListRequest extends NXToyBoltRequest {

    public NXToyGetPolicyListRequest(int mcc, int mnc) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getPolicyList.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("mcc", mcc);
        body.put("mnc", mnc);
        super.setMessageBody(body);

        super.setResultClass(NXToyGetPolicyListResult.class);
    }
}
