/*
 * Builds a POST request that sends a verification code, an email, a hashed password and a language
 * for the reset-password check. The constructor does all the setup, and the password is turned
 * into a SHA-512 value before it enters the body.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.android.sns.nxarena.api.result.NXPVerifyArenaAccountForResetPasswordResult;

/**
 * 아레나 계정 비밀번호 재설정을 위한 인증번호 확인 API를 호출하는 BoltRequest
 * */
public class NXPVerifyArenaAccountForResetPasswordRequest extends NXToyBoltRequest {

    /**
     * API를 호출하여 비밀번호 재설정 인증번호를 확인하기 위해 사용할 BoltRequest 생성자
     * @param verificationCode
     * @param email
     * @param password
     * @param language 언어
     */
    public NXPVerifyArenaAccountForResetPasswordRequest(String verificationCode, String email, char [] password, String language) {
        // Takes the credential from the NXToySessionManager singleton, with COMMON for both
        // crypto-type arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/verifyResetPassword.nx");

        HashMap<String, Object> map = new HashMap<String,Object>();
        // The code and the email are stored as given, with no trimming or null check.
        map.put("verificationCode",verificationCode);
        map.put("email",email);
        // Hashes a converted copy of the chars rather than the caller's array. A null password
        // throws NullPointerException at .length, before the body is set.
        map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
        map.put("language", language);
        super.setMessageBody(map);

        // The response is typed as NXPVerifyArenaAccountForResetPasswordResult.
        super.setResultClass(NXPVerifyArenaAccountForResetPasswordResult.class);
    }
}
