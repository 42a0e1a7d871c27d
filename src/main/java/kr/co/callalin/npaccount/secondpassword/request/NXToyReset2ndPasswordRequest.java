/*
 * Builds a POST request to /sdk/reset2ndPassword.nx with an empty map as its body, and pairs it
 * with NXToyResetSecondPasswordResult. The auth credential is read from the session singleton when
 * the constructor runs.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyResetSecondPasswordResult;

public class NXToyReset2ndPasswordRequest extends NXToyBoltRequest {

    /**
     * 2차 비밀번호를 초기화하자
     */
    public NXToyReset2ndPasswordRequest(){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/reset2ndPassword.nx");

        // No fields are sent, yet an empty map is set here rather than leaving the body unset as
        // the info request does.
        super.setMessageBody(new HashMap<String, Object>());


        super.setResultClass(NXToyResetSecondPasswordResult.class);
    }
}
