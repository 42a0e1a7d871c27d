/*
 * Turns a member's login identity and password into the security body map for auth requests. One
 * constructor serves auto sign-in by member serial number with an empty password; the other takes
 * type, user ID, password characters and an optional token. getUserSecurityInfoBody chooses the
 * password encoding by login type, then wipes the stored bytes.
 */
package kr.co.callalin.npaccount.auth.request.model;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Toy Auth API Request 전송시 필요로 하는 body 인자를 관리하는 class
 *
 */
public class NXPKrpcUserSecurityInfoBody implements UserSecurityInfoOptionalBodyInterface {
    private static final String NXCOM_CRYPTO_KEY = "HMAC_KEY_PLACEHOLDER";

    private static final String PASSWD_BODY_ARGS_FIELD_NAME = "passwd";
    private final byte[] passwd;
    private final String deviceIdentifier;
    private final String authIdentifier;
    private int memType;
    private String userId = "";
    private String fbBizToken;
    private long memberSN;

    /**
     * In the auto sign-in form, memType stays 0, userId stays empty and passwd is an empty array;
     * memberSN reaches the body through optional when it is nonzero.
     */
    public NXPKrpcUserSecurityInfoBody(@NonNull String authIdentifier, @NonNull String deviceIdentifier, long memberSN) {
        this.authIdentifier = authIdentifier;
        this.deviceIdentifier = deviceIdentifier;
        this.memberSN = memberSN;
        this.passwd = "".getBytes();
    }

    /**
     * A null userId keeps the empty default and a null passwd becomes an empty array; the bytes
     * are built from a copy of the caller's char array.
     */
    public NXPKrpcUserSecurityInfoBody(int memType, @Nullable String userId, @Nullable char[] passwd, @Nullable String fbBizToken, @NonNull String authIdentifier, @NonNull String deviceIdentifier) {
        this.memType = memType;

        if (userId != null) {
            this.userId = userId;
        }

        this.authIdentifier = authIdentifier;
        this.deviceIdentifier = deviceIdentifier;

        char[] passwdChar;
        if (passwd != null) {
            passwdChar = Arrays.copyOf(passwd, passwd.length);
        } else {
            passwdChar = "".toCharArray();
        }

        this.passwd = NXByteUtil.charArrayToBytes(passwdChar);

        this.fbBizToken = fbBizToken;
    }
    @NonNull
    @Override
    public HashMap<String, Object> getUserSecurityInfoBody() {

        HashMap<String, Object> body = new HashMap<>();

        body.put("memType", memType);
        body.put("userID", userId);
        body.put("authIdentifier", authIdentifier);
        body.put("deviceIdentifier", deviceIdentifier);

        // optional is added only when memberSN is nonzero or fbBizToken is set; for example,
        // memberSN 123 with no token gives optional {memberSN: "123"}.
        if (this.memberSN != 0 || this.fbBizToken != null) {
            HashMap optionalInfo = new HashMap<>();

            if (this.memberSN != 0) {
                optionalInfo.put("memberSN", String.valueOf(this.memberSN));
            }

            if (this.fbBizToken != null) {
                optionalInfo.put("fbBizToken", this.fbBizToken);
            }

            body.put("optional", optionalInfo);
        }

        //NXCOM 이고 이메일 형태일경우
        String bodyPasswd = "";
        // Only NXCom logins with an email-shaped user ID send Base64 of the HMAC-SHA256 hex
        // digest; every other case Base64-encodes the raw password bytes. If hashing throws, the
        // error is logged and passwd is sent empty.
        if(memType == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail(userId)) {
            try {
                String encryptedPasswd = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, passwd);
                bodyPasswd = NXStringUtil.base64EncodeStr(encryptedPasswd);
            } catch (Exception e) {
                ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
            }
        } else {
            bodyPasswd = NXStringUtil.base64EncodeStr(passwd, Base64.DEFAULT);
        }

        body.put(PASSWD_BODY_ARGS_FIELD_NAME, bodyPasswd);
        // The password bytes are zero-filled here, so a second call on the same instance encodes
        // zeros instead of the password.
        Arrays.fill(passwd,(byte) 0);
        return body;
    }
}
