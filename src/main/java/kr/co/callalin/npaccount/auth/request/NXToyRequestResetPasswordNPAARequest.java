package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

/**
 * NPAA ID 비밀번호 재설정 요청
 */
public class NXToyRequestResetPasswordNPAARequest extends NXToyBoltRequest {

    /**
     * Uses COMMON crypto because a reset request is made without a signed-in session.
     */
    public NXToyRequestResetPasswordNPAARequest(String userID) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/requestResetPasswordNPAA.nx");

        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("userID", userID);

        super.setMessageBody(bodyArguments);
        // Only a generic NXToyResult comes back.
        super.setResultClass(NXToyResult.class);
    }

}
