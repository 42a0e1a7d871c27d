/*
 * Builds a POST request that links a member ID of a given account type to the current session's
 * account. It sends both values as body fields and reads the reply into the link result type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLinkMemIDtoNPSNResult;

public class NXToyLinkMemIDtoNPSNRequest extends NXToyBoltRequest {
    /**
     * @param memID  회원 ID
     * @param memType 계정 유형
     */
    public NXToyLinkMemIDtoNPSNRequest(final String memID, final int memType) {
        // The credential is taken from the session singleton at construction, and NPSN is used for
        // both crypto-type arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/linkMemIDtoNPSN.nx");

        // The order of fields in the body carries no meaning, since HashMap keeps no insertion
        // order.
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memID", memID);
        bodyArguments.put("memType", memType);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyLinkMemIDtoNPSNResult.class);
    }
}
