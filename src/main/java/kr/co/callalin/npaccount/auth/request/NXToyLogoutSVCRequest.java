/*
 * Builds a POST request with no body arguments that ends the current game session on the server,
 * using only the session credential and NPSN crypto, and maps the reply to the logout result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyLogoutSVCResult;

/**
 * 현재 로그인된 게임 세션을 해제
 */
public class NXToyLogoutSVCRequest extends NXToyBoltRequest {
    public NXToyLogoutSVCRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/logoutSVC.nx");
        // No setMessageBody call is made, so this request adds no body fields of its own.
        super.setResultClass(NXToyLogoutSVCResult.class);
    }
}
