/*
 * Builds the POST to /sdk/validateNXKLogin.nx that checks an ID and password, adds the UUID from
 * common preferences, and parses the reply as NXPValidateNXLoginResult. Email IDs send an
 * HMAC-SHA256 hex digest of the password through the parent's map-based body setter. Other IDs put
 * a placeholder into the map and go through the overridden setMessageBody. That override
 * serializes the map to JSON, splices in the escaped raw password bytes where the placeholder was,
 * encrypts the result and zeroes the intermediate buffers.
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

import kr.co.callalin.npaccount.auth.result.NXPValidateNXLoginResult;

public class NXPValidateNXLoginRequest extends NXToyBoltRequest {

    /**
     * This marker is written into the passwd field, later found in the serialized JSON bytes, and
     * replaced there by tempPassword.
     */
    private static final String DEFAULT_PASSWD_BODY_ARGS_VALUE = "PASSWORD";

    private static final String KEY_ID = "userID";
    private static final String KEY_PASSWORD = "passwd";
    private static final String KEY_UUID = "uuid";

    /**
     * Holds the escaped password bytes for the non-email path. It must be assigned before
     * setMessageBody(Map) runs, since the override splices it into the JSON.
     */
    private byte[] tempPassword;

    public NXPValidateNXLoginRequest(@NonNull String id, @NonNull char[] password) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validateNXKLogin.nx");
        super.setResultClass(NXPValidateNXLoginResult.class);

        Map<String, Object> args = new HashMap<>();

        args.put(KEY_ID, id);
        args.put(KEY_UUID, NXToyCommonPreferenceController.getInstance().getUUID());

        if (NXStringUtil.isValidEmail(id)) {
            try {
                // Only the hex digest is sent here; it is not Base64-wrapped as in the sign-in
                // request.
                String pwd = NXCrypto.encodeHmacSha256ToHexString("<HMAC_KEY>", NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
                args.put(KEY_PASSWORD, pwd);
            } catch (Exception e) {
                // On failure the error is logged and passwd is left out of the map entirely.
                ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
            }
            // This calls the parent setter directly and skips the placeholder replacement below,
            // so tempPassword stays null on this path.
            super.setMessageBody(args);
        } else {
            // Example: for a non-email ID the map holds passwd = "PASSWORD", and the override
            // turns "passwd":"PASSWORD" in the JSON into the same text with the escaped password
            // bytes in that spot.
            tempPassword = NXByteUtil.charArrayToBytes(NXCharUtil.escape(password));
            args.put(KEY_PASSWORD, DEFAULT_PASSWD_BODY_ARGS_VALUE);
            // This unqualified call dispatches to the override below, not to the parent's map
            // setter.
            setMessageBody(args);
        }
    }

    /**
     * Serializes the body, swaps the placeholder for the raw password bytes and encrypts the result.
     */
    @Override
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // Encryption uses this request's own crypto type and key. The parent receives only the
        // encrypted bytes, never the plain JSON.
        byte[] placeholderBytes = DEFAULT_PASSWD_BODY_ARGS_VALUE.getBytes();
        byte[] bytes = NXJsonUtil.toJsonString(bodyArguments).getBytes();

        byte[] replace = NXByteUtil.replace(bytes, placeholderBytes, tempPassword);
        byte[] encryptedData = new NXCrypto().encrypt(replace, getEncryptType(), getCryptoKey());

        // The placeholder, JSON and spliced buffers are wiped right after encryption, because the
        // spliced buffer holds the password in plain form.
        Arrays.fill(placeholderBytes, (byte) 0);
        Arrays.fill(bytes, (byte) 0);
        Arrays.fill(replace, (byte) 0);

        super.setMessageBody(encryptedData);
    }
}
