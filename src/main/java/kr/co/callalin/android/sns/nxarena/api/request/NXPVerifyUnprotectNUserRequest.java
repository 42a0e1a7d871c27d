/*
 * Builds a POST request that sends a verification code, an email, a hashed password and a
 * language. The password is hashed with SHA-512 before it enters the body. Setup happens entirely
 * in the constructor.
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

import kr.co.callalin.android.sns.nxarena.api.result.NXPVerifyUnprotectNUserResult;

/**
 * 보호회원 해제를 위해 이메일로 받은 인증번호를 확인하는 API를 호출하는 BoltRequest
 * */
public class NXPVerifyUnprotectNUserRequest extends NXToyBoltRequest {

    public NXPVerifyUnprotectNUserRequest(String verificationCode, String email, char[] password, String language) {
        // Takes the credential from the NXToySessionManager singleton, with COMMON for both
        // crypto-type arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/verifyUnprotectNUser.nx");

        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("verificationCode",verificationCode);
        map.put("email",email);
        // Converts a copy of the chars to bytes and hashes the copy. A null password throws
        // NullPointerException at .length before the request is complete.
        map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
        map.put("language", language);

        // The body carries four keys: verificationCode, email, passwd and language.
        super.setMessageBody(map);

        // The response is typed as NXPVerifyUnprotectNUserResult.
        super.setResultClass(NXPVerifyUnprotectNUserResult.class);
    }
}
