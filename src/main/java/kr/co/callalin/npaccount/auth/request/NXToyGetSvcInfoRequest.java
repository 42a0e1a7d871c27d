/*
 * Builds a POST request for service info that has no body fields, so its only inputs are the path
 * and the session manager's auth credential. It uses the COMMON crypto type in both directions and
 * binds the reply to NXToyServiceInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;

/***
 * NXToyGetSvcInfoRequest
 */
public class NXToyGetSvcInfoRequest extends NXToyBoltRequest {
    /**
     * 해당 서비스에 속한 게임 정보를 조회 합니다.
     */
    public NXToyGetSvcInfoRequest(){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getSvcInfo.nx");
        super.setResultClass(NXToyServiceInfoResult.class);
    }
}
