/*
 * Builds a POST request whose body carries an email and a language. The response is typed as
 * NXPResendVerificationCodeForArenaAccountSignUpResult, and all of the setup happens in the
 * constructor.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.android.sns.nxarena.api.result.NXPResendVerificationCodeForArenaAccountSignUpResult;

/**
 * 아레나 계정 회원가입 시 인증번호를 재전송하는 API를 호출하는 BoltRequest
 *
 */
public class NXPResendVerificationCodeForArenaAccountSignUpRequest extends NXToyBoltRequest {

    /**
     * 재전송할 인증번호 메일을 요청하기 위해 사용할 BoltRequest 생성자
     * @param email
     * @param language 언어
     */
    public NXPResendVerificationCodeForArenaAccountSignUpRequest(String email,String language) {
        // Takes the auth credential from the session-manager singleton and passes COMMON for both
        // crypto-type arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        // The endpoint path is appended to the base URL held by NXToyBoltRequest.
        super.addPathToHttpURL("/sdk/arena/sendEmailForSignUp.nx");

        // The body has exactly two keys, email and language, both passed through as given.
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("email",email);
        map.put("language", language);
        super.setMessageBody(map);

        // Registers the class used to build the typed result from the response.
        super.setResultClass(NXPResendVerificationCodeForArenaAccountSignUpResult.class);
    }
}
