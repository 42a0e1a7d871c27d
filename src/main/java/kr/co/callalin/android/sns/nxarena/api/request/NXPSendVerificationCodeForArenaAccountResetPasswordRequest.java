/*
 * Builds a POST request to the reset-password email endpoint, with an email and a language in the
 * body. The constructor fills in the credential, crypto types, method, path, body and result type,
 * so the object is complete once created.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.android.sns.nxarena.api.result.NXPSendVerificationCodeForArenaAccountResetPasswordResult;

/**
 * 아레나계정 비밀번호 재설정 인증번호를 재발송하는 API를 호출하는 BoltRequest
 *
 */
public class NXPSendVerificationCodeForArenaAccountResetPasswordRequest extends NXToyBoltRequest {

    /**
     * API를 호출하여 재발송할 비밀번호 인증번호 메일을 요청하기 위해 사용할 BoltRequest 생성자
     * @param email
     * @param language 언어
     */
    public NXPSendVerificationCodeForArenaAccountResetPasswordRequest(String email, String language) {
        // Takes the credential from the NXToySessionManager singleton, and both crypto-type
        // arguments are COMMON.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/sendEmailForResetPassword.nx");

        // The body holds exactly two keys. Neither value is validated here, so an empty or null
        // email is sent as given.
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("email",email);
        map.put("language", language);
        super.setMessageBody(map);

        // The response is typed as NXPSendVerificationCodeForArenaAccountResetPasswordResult.
        super.setResultClass(NXPSendVerificationCodeForArenaAccountResetPasswordResult.class);
    }
}
