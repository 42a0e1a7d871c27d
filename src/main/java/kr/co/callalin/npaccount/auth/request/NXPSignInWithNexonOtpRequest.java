/*
 * Builds the sign-in POST request from an explicit credential, two device UUIDs, the provider's
 * authentication info and an optional body block. The JSON body gets the user ID, an autoLogin
 * flag, the login type, the terms API version, an encoded password and the optional block. For an
 * NXCom login with an email ID, the password is HMAC-SHA256 hashed to hex and then Base64-wrapped;
 * for every other case it is the raw bytes in Base64. The byte copy is zeroed once it has been
 * encoded, and the reply is parsed as ToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

public class NXPSignInWithNexonOtpRequest extends NXToyBoltRequest {

    /**
     * This key feeds the HMAC-SHA256 step, which is used only for NXCom logins whose ID passes the
     * email check.
     */
    final private static String NXCOM_CRYPTO_KEY = "<HMAC_KEY>";

    public NXPSignInWithNexonOtpRequest(@NonNull NXPAuthRequestCredential requestSession,
                                        @NonNull String uuid, @NonNull String uuid2,
                                        @NonNull NXPProviderAuthenticationInfo authenticationInfo,
                                        @NonNull NXToySignInRequestOptionalBody optionalBody) {
        super(requestSession, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/signInWithNexonOTP.nx");
        setResultClass(ToyLoginResult.class);

        Map<String, Object> args = new HashMap<>();

        String id = authenticationInfo.getId();
        int state = authenticationInfo.getLoginType();

        // Guest logins send no userID key at all. Every other login type sends the ID, or an empty
        // string when the ID is null.
        if (state != NXToyLoginType.LoginTypeGuest.getValue()) {
            args.put("userID", id != null ? id : "");
        }

        // autoLogin is true only when the info is an NXPKrpcProviderAuthenticationInfo whose ID is
        // null. Every other combination sends false.
        if (authenticationInfo instanceof NXPKrpcProviderAuthenticationInfo && authenticationInfo.getId() == null) {
            args.put("autoLogin", true);
        } else {
            args.put("autoLogin", false);
        }

        NXToyCommonPreferenceController preferenceMgr = NXToyCommonPreferenceController.getInstance();
        args.put("uuid", uuid);
        args.put("uuid2", uuid2);
        args.put("memType", state);
        args.put("termsApiVer", preferenceMgr.getTermsApiVer());

        char[] keyArray = authenticationInfo.getPasswordChars();
        // A null password becomes a zero-length array, so the conversion and encoding below still
        // run on empty input instead of failing.
        if (keyArray == null) {
            keyArray = "".toCharArray();
        }

        // Converts a copy of the characters, so the caller's char array is left as passed; only
        // pwdBytes is wiped later.
        byte[] pwdBytes = NXByteUtil.charArrayToBytes(Arrays.copyOf(keyArray, keyArray.length));
        String pwdStr = "";

        // Example: an NXCom login with an email-shaped ID takes the HMAC path. A guest login, or
        // an NXCom login whose ID fails the email check, falls to plain Base64 of the raw bytes.
        if (state == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail(id)) {
            try {
                pwdStr = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, pwdBytes);
                pwdStr = NXStringUtil.base64EncodeStr(pwdStr);
            } catch (Exception e) {
                ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
            }
        } else {
            pwdStr = NXStringUtil.base64EncodeStr(pwdBytes, 0);
        }

        args.put("passwd", pwdStr);

        args.put("optional", optionalBody.getSignInRequestOptionalBody());

        // Wipes the password bytes once passwd has been derived, so they do not stay in memory for
        // the rest of the request's life.
        Arrays.fill(pwdBytes, (byte) 0);

        // The body is set last, after every key including optional is already in the map.
        super.setMessageBody(args);
    }
}
