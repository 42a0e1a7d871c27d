/*
 * Builds a POST request that asks the server whether an integrated account, given by member type
 * and ID, can be linked to the platform account. The constructor fixes the credential, crypto,
 * path, body and result type, so the object is ready to send once built.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

/**
 * 통합계정과 플랫폼계정 매핑 가능 여부 탐색
 */
public class NXToyValidateLinkMemIDtoNPSNRequest extends NXToyBoltRequest {

    public NXToyValidateLinkMemIDtoNPSNRequest(int memType, String memId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validateLinkMemIDtoNPSN.nx");

        HashMap<String, Object> messageBody = new HashMap<>();
        // memType is stored boxed as an Integer, and memId goes under the key memID; a null memId
        // becomes a null map value.
        messageBody.put("memType", memType);
        messageBody.put("memID", memId);
        super.setMessageBody(messageBody);

        super.setResultClass(NXToyResult.class);
    }

}
