/*
 * Builds the POST that recovers a user through an OTP-backed login and parses the reply into
 * ToyLoginResult. The body carries the provider's ID and login type, the device UUID, the terms
 * API version, an encoded password and an optional block. Every value is read from the passed
 * authentication info and optional body, so neither may be null. The password takes one of two
 * encodings, chosen by the login type and by whether the ID is a valid email.
 */
package kr.co.callalin.npaccount.auth.request;

import android.util.Base64;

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
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

public class NXPRecoverUserWithNexonOtpRequest extends NXToyBoltRequest {
    /**
     * This key is used only in the HMAC-SHA256 branch below, which runs only when the login type
     * is LoginTypeNXCom and the ID passes the email check.
     */
    private static final String NXCOM_CRYPTO_KEY = "NexonUser";

    public NXPRecoverUserWithNexonOtpRequest(NXPAuthRequestCredential credential, NXPProviderAuthenticationInfo providerAuthenticationInfo, NXToySignInRequestOptionalBody optional) {
        super(credential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/recoverUserWithNexonOTP.nx");

        this.setResultClass(ToyLoginResult.class);

        String encryptedPassword = "";
        HashMap<String, Object> parameter = new HashMap<>();
        // 1. Id / Type
        String id = providerAuthenticationInfo.getId();
        int type = providerAuthenticationInfo.getLoginType();
        parameter.put("userID", id);
        parameter.put("uuid", NXToyCommonPreferenceController.getInstance().getUUID());
        parameter.put("memType", type);
        parameter.put("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer());

        // 2. Password
        char[] passwordChar = providerAuthenticationInfo.getPasswordChars();
        // A missing password is treated as zero characters, so the steps below still run instead
        // of throwing.
        if(passwordChar == null){
            passwordChar = "".toCharArray();
        }
        // The chars are copied before they are turned into bytes; the resulting byte array is
        // zeroed further down, after encoding.
        byte[] passwordByte = NXByteUtil.charArrayToBytes(Arrays.copyOf(passwordChar, passwordChar.length));

        // For example, a LoginTypeNXCom login whose ID passes the email check takes the HMAC
        // branch. The same type with a non-email ID, or any other login type, gets plain Base64 of
        // the password bytes with the DEFAULT flag.
        if (type != NXToyLoginType.LoginTypeNXCom.getValue() || !NXStringUtil.isValidEmail(id)) {
            encryptedPassword = NXStringUtil.base64EncodeStr(passwordByte, Base64.DEFAULT);
        } else {
            try {
                // The HMAC result is a hex string, which is then Base64-encoded through an
                // overload that takes no explicit flags, unlike the call above.
                encryptedPassword = NXStringUtil.base64EncodeStr(NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, passwordByte));
            } catch (Exception e) {
                // On failure the error is logged and encryptedPassword keeps its initial empty
                // value, so the request is still built with that value.
                ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
            }
        }

        parameter.put("passwd", encryptedPassword);

        // 3. Optional
        parameter.put("optional", optional.getSignInRequestOptionalBody());
        // Zeroes the password bytes once encoding is done; the parameter map keeps only the
        // encoded string.
        Arrays.fill(passwordByte, (byte) 0);

        this.setMessageBody(parameter);
    }
}
