/*
 * Builds a POST request to /sdk/get2ndPasswordInfo.nx and pairs it with
 * NXToyGetSecondPasswordInfoResult through setResultClass. Unlike the reset, send-email,
 * unregister, set and verify requests, it never calls setMessageBody.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.secondpassword.result.NXToyGetSecondPasswordInfoResult;

public class NXToyGet2ndPasswordInfoRequest extends NXToyBoltRequest {

    /**
     * 2차 비밀번호 정보를 가져오자
     */
    public NXToyGet2ndPasswordInfoRequest(){
        // The credential is read from the session singleton when the constructor runs, and both
        // crypto type arguments are NPSN, as in the sibling requests.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/get2ndPasswordInfo.nx");
        super.setResultClass(NXToyGetSecondPasswordInfoResult.class);
    }
}
