/*
 * Builds the sign-in POST request and controls how the password enters the encrypted body. The
 * public constructor first delegates to the private one for the shared fields, then picks one of
 * three password paths by member type and ID shape. Only the plain-ID LoginTypeNXCom path goes
 * through the overridden setMessageBody, which serializes the map with a placeholder, swaps in the
 * password bytes, encrypts the result and zeroes the temporary buffers. The other two paths call
 * the base class's map-based setMessageBody directly.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/**
 * 로그인 요청
 */
public class NXToySignInRequest extends NXToyBoltRequest {

    /**
     * NXCOM 계정 암호화 Key 값.
     */
    private static final String NXCOM_CRYPTO_KEY = "NexonUser";

    /**
     * Body key for the password, shared by all three paths.
     */
    private static final String PASSWD_BODY_ARGS_FIELD_NAME = "passwd";

    /**
     * Placeholder written into the map and later located in the serialized JSON bytes, so on that
     * path the real password is never built as a String.
     */
    private static final String DEFAULT_PASSWD_BODY_ARGS_VALUE = "PASSWORD";

    /**
     * Instance field so that the private constructor and then the public one add to the same map
     * in sequence.
     */
    private HashMap<String, Object> bodyArguments = new HashMap<>();

    /**
     * Holds the escaped password bytes for the placeholder swap; it is set only on the plain-ID
     * path and is read by the override, so it must be assigned before that call.
     */
    private byte[] passwd;

    private NXToySignInRequest(
            @NonNull NXPAuthRequestCredential authRequestCredential,
            @Nullable String userID,
            @NonNull String uuid,
            @NonNull String uuid2,
            final int memType,
            @NonNull NXToySignInRequestOptionalBody optionalMessageBody
    ) {
        super(authRequestCredential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/signIn.nx");

        // Guest sign-in leaves userID out entirely, which is why userID may be null.
        if (memType != NXToyLoginType.LoginTypeGuest.getValue()) {
            bodyArguments.put("userID", userID);
        }

        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();

        bodyArguments.put("uuid", uuid);
        bodyArguments.put("uuid2", uuid2);
        bodyArguments.put("memType", memType);
        bodyArguments.put("termsApiVer", controller.getTermsApiVer());
        bodyArguments.put("optional", optionalMessageBody.getSignInRequestOptionalBody());
        super.setResultClass(ToyLoginResult.class);
    }

    @Override
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // The byte search depends on the placeholder bytes matching what the serializer writes;
        // for example, "passwd":"PASSWORD" becomes "passwd":"" followed by the password bytes and
        // the closing quote.
        byte[] passwdKey = DEFAULT_PASSWD_BODY_ARGS_VALUE.getBytes();
        byte[] toJsonBytes = NXJsonUtil.toJsonString(bodyArguments).getBytes();

        byte[] json = NXByteUtil.replace(toJsonBytes, passwdKey, passwd);

        NXCrypto crypto = new NXCrypto();
        // Encrypts with the type and key exposed by the base class, so the base class receives
        // ciphertext bytes rather than a map.
        byte[] result = crypto.encrypt(json, getEncryptType(), getCryptoKey());

        // Clears the buffers that held the plain JSON, including the one with the password spliced
        // in, and keeps only the encrypted result.
        Arrays.fill(passwdKey, (byte) 0);
        Arrays.fill(toJsonBytes, (byte) 0);
        Arrays.fill(json, (byte) 0);

        // Hands the encrypted bytes to the base class's byte-array overload.
        super.setMessageBody(result);
    }

    public NXToySignInRequest(
            @NonNull NXPAuthRequestCredential authRequestCredential,
            @Nullable String userID,
            @NonNull char[] password,
            @NonNull String uuid,
            @NonNull String uuid2,
            final int memType,
            @NonNull NXToySignInRequestOptionalBody optionalMessageBody
    ) {
        // Runs the shared setup first so that bodyArguments already holds the common fields when
        // the password is added.
        this(authRequestCredential, userID, uuid, uuid2, memType, optionalMessageBody);

        // Member types other than LoginTypeNXCom send the password as text and call the base map
        // overload directly.
        if (memType != NXToyLoginType.LoginTypeNXCom.getValue()) {
            bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, new String(password));
            super.setMessageBody(bodyArguments);
        } else {
            // Email-form IDs get an HMAC-SHA256 hex digest keyed with NXCOM_CRYPTO_KEY and
            // computed on a copy of the char array.
            if (NXStringUtil.isValidEmail(userID)) {
                try {
                    String passwd = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
                    bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, passwd);
                } catch (Exception e) {
                    // If hashing throws, the error is logged and the body is set without any
                    // passwd entry.
                    ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
                }
                super.setMessageBody(bodyArguments);
            } else {
                // All other IDs take the placeholder path, and the password is escaped because its
                // bytes are spliced into JSON that is already serialized and so never pass through
                // the serializer.
                passwd = NXByteUtil.charArrayToBytes(NXCharUtil.escape(password));
                bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, DEFAULT_PASSWD_BODY_ARGS_VALUE);
                // This call is unqualified, so it dispatches to the override above, unlike the
                // super calls in the other branches.
                setMessageBody(bodyArguments);
            }
        }
    }

}
