/*
 * Builds a POST request that carries an email, the old and new passwords and a language. Both
 * passwords are turned into SHA-512 values before they go into the body, so the map never holds
 * the raw characters. All setup happens in the constructor.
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

import kr.co.callalin.android.sns.nxarena.api.result.NXPSendResetPasswordForSUserResult;

/**
 * 비밀번호를 재설정하는 API를 호출하는 BoltRequest
 * */
public class NXPSendResetPasswordForSUserRequest extends NXToyBoltRequest {

    /**
     *
     * @param email
     * @param oldPassword
     * @param newPassword
     * @param currentLanguage 언어
     */
    public NXPSendResetPasswordForSUserRequest(String email, char [] oldPassword,char [] newPassword, String currentLanguage) {
        // Takes the credential from NXToySessionManager, with COMMON for both crypto-type
        // arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/sendResetPasswordForSUser.nx");

        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("email",email);
        // Copies the chars first, converts the copy to bytes and hashes it. A null oldPassword
        // throws NullPointerException at .length before the request is finished.
        map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(oldPassword, oldPassword.length))));
        // newPassword goes through the same copy, convert and hash steps under newPasswd, so the
        // two hashes differ whenever the inputs differ.
        map.put("newPasswd",NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(newPassword, newPassword.length))));
        map.put("language", currentLanguage);
        super.setMessageBody(map);

        // The response is typed as NXPSendResetPasswordForSUserResult.
        super.setResultClass(NXPSendResetPasswordForSUserResult.class);
    }
}
