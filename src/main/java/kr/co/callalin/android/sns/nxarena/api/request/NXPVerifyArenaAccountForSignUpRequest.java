/*
 * Builds a POST request that sends a verification code and an email for sign-up verification.
 * Unlike the other requests here, it sends no language and no password. The constructor completes
 * all setup, ending with the result type.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.android.sns.nxarena.api.result.NXPVerifyArenaAccountForSignUpResult;

/**
 * 가입승인을 위한 이메일 인증 절차를 수행하는 API를 호출하는 BoltRequest
 *
 */
public class NXPVerifyArenaAccountForSignUpRequest extends NXToyBoltRequest {

    /**
     * API를 호출하여 가입승인 인증번호를 확인하기 위해 사용할 BoltRequest 생성자
     * @param verificationCode
     * @param email
     */
    public NXPVerifyArenaAccountForSignUpRequest(String verificationCode, String email) {
        // Takes the credential from NXToySessionManager, with COMMON for both crypto-type
        // arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/verifySignUp.nx");

        // The body holds exactly two keys, verificationCode and email, each stored as passed in.
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("verificationCode",verificationCode);
        map.put("email",email);

        super.setMessageBody(map);

        // The response is typed as NXPVerifyArenaAccountForSignUpResult.
        super.setResultClass(NXPVerifyArenaAccountForSignUpResult.class);
    }
}
