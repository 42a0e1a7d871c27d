/*
 * Builds a POST request for the unprotect-email endpoint, carrying an email and a language. Like
 * its sibling requests, it sets the credential, crypto types, method, path, body and result class
 * entirely in its constructor.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.android.sns.nxarena.api.result.NXPSendEmailForUnprotectNUserResult;

/**
 * 보호회원 해제를 위해 입력한 이메일로 인증번호를 받을 수 있도록 하는 API를 호출하는 BoltRequest
 * */
public class NXPSendEmailForUnprotectNUserRequest extends NXToyBoltRequest {

    public NXPSendEmailForUnprotectNUserRequest(String email, String language) {
        // Takes the credential from NXToySessionManager and uses COMMON for both crypto-type
        // arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/sendEmailForUnprotectNUser.nx");

        // Only the two strings go into the body. Neither value is checked here, so nulls are
        // stored as given.
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("email",email);
        map.put("language", language);
        super.setMessageBody(map);

        // The response is typed as NXPSendEmailForUnprotectNUserResult.
        super.setResultClass(NXPSendEmailForUnprotectNUserResult.class);
    }
}
