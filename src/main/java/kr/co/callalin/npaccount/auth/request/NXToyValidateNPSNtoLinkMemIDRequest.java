/*
 * Builds the reverse check of NXToyValidateLinkMemIDtoNPSNRequest: a POST asking whether the
 * platform account can be mapped to the given integrated account.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

/**
 * 플랫폼계정과 통합계정 매핑 가능 여부 탐색
 */
public class NXToyValidateNPSNtoLinkMemIDRequest extends NXToyBoltRequest {

    public NXToyValidateNPSNtoLinkMemIDRequest(int memType, String memId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validateNPSNtoLinkMemID.nx");

        // The body uses the same two keys as the other direction, memType and memID. Only the path
        // differs, so the server tells the two checks apart by endpoint.
        HashMap<String, Object> messageBody = new HashMap<>();
        messageBody.put("memType", memType);
        messageBody.put("memID", memId);
        super.setMessageBody(messageBody);

        // The reply is read as a plain NXToyResult, so callers get only the generic result fields.
        super.setResultClass(NXToyResult.class);
    }

}
