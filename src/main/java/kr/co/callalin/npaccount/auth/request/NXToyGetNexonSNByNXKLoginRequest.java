/*
 * Builds the POST request that exchanges an ID and a char-array password for a serial number
 * result under the COMMON crypto type. For an email ID the password is hashed into the map body.
 * For any other ID the map holds a placeholder, and the overridden setMessageBody swaps in the
 * escaped password bytes after JSON serialization, so that password never becomes a String.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {

    private static final String KEY_ID = "userID";
    private static final String KEY_PASSWORD = "passwd";
    private static final String KEY_UUID = "uuid";
    /**
     * Placeholder text for the passwd field; setMessageBody finds these bytes in the serialized
     * JSON and replaces them with tempPassword.
     */
    private static final String DEFAULT_PASSWD_BODY_ARGS_VALUE = "PASSWORD";

    private byte[] tempPassword;

    public NXToyGetNexonSNByNXKLoginRequest(@NonNull String id, @NonNull char[] pw){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByNXKLogin.nx");
        super.setResultClass(NXToyNexonSNResult.class);

        Map<String,Object> body = new HashMap<>();
        body.put(KEY_ID, id);
        body.put(KEY_UUID, NXToyCommonPreferenceController.getInstance().getUUID());

        // For an email ID, a copy of pw is hashed with HMAC-SHA256 under a fixed key. If hashing
        // throws, only an error is logged and the body is sent with no passwd field.
        if(NXStringUtil.isValidEmail(id)) {
            try {
                byte[] pwBytes = NXByteUtil.charArrayToBytes(Arrays.copyOf(pw, pw.length));
                String encrypted = NXCrypto.encodeHmacSha256ToHexString("NexonUser", pwBytes);
                body.put(KEY_PASSWORD, encrypted);
            }catch (Exception e){
                ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
            }

            // super.setMessageBody runs the base class's map handling and skips the override,
            // because this branch has no placeholder to replace.
            super.setMessageBody(body);
        }else{
            tempPassword = NXByteUtil.charArrayToBytes(NXCharUtil.escape(pw));
            body.put(KEY_PASSWORD, DEFAULT_PASSWD_BODY_ARGS_VALUE);
            setMessageBody(body);
        }
    }

    @Override
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        byte[] fromBytes = DEFAULT_PASSWD_BODY_ARGS_VALUE.getBytes();
        byte[] targetBytes = NXJsonUtil.toJsonString(bodyArguments).getBytes();
        byte[] replacedBytes = NXByteUtil.replace(targetBytes, fromBytes, tempPassword);
        byte[] encryptBytes = new NXCrypto().encrypt(replacedBytes, getEncryptType(), getCryptoKey());

        // The plain buffers are zero-filled after encryption so the spliced password does not stay
        // in them, and only encryptBytes goes to the base class.
        Arrays.fill(fromBytes, (byte) 0);
        Arrays.fill(targetBytes, (byte) 0);
        Arrays.fill(replacedBytes, (byte) 0);

        super.setMessageBody(encryptBytes);
    }
}
