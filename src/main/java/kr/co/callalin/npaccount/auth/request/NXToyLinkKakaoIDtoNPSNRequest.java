/*
 * Builds a POST request that links an external member identity to the current session's account.
 * The identity is given as a type code, an ID and a member key, all three go into the body
 * unchanged, and the reply is read as the generic result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

/**
 * 카카오 유저ID와 넥슨회원 연동
 */
public class NXToyLinkKakaoIDtoNPSNRequest extends NXToyBoltRequest {
    public NXToyLinkKakaoIDtoNPSNRequest(final int memType, final String memID, final String memberKey) {
        // NPSN is passed for both crypto-type arguments, as in the other link, unlink and policy
        // requests here.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/linkKakaoIDtoNPSN.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memType", memType);
        bodyArguments.put("memID", memID);
        bodyArguments.put("memberKey", memberKey);
        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyResult.class);
    }
}
