/*
 * Builds the sign-up POST request from an email, a password and a language. The password is sent
 * only as a SHA-512 value computed over a copy of its chars. All setup happens in the constructor,
 * ending with the result type.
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

import kr.co.callalin.android.sns.nxarena.api.result.NXPSignUpArenaAccountResult;

/**
 * 회원가입 API를 호출하는 BoltRequest 객체
 *
 */
public class NXPSignUpArenaAccountRequest extends NXToyBoltRequest {

    /**
     * API를 호출할 생성자
     * @param email
     * @param password
     * @param language 언어
     */
    public NXPSignUpArenaAccountRequest(String email, char [] password,String language) {
        // Takes the credential from NXToySessionManager, with COMMON for both crypto-type
        // arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/signUp.nx");

        HashMap<String, Object> map = new HashMap<String,Object>();
        // The email is stored under the key userID. The other requests in this package use the key
        // email.
        map.put("userID",email);
        // The copy means charArrayToBytes never receives the caller's array itself. A null
        // password throws NullPointerException at .length.
        map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
        map.put("language",language);
        super.setMessageBody(map);

        // The response is typed as NXPSignUpArenaAccountResult.
        super.setResultClass(NXPSignUpArenaAccountResult.class);
    }
}
