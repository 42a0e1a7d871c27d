/*
 * Builds the POST request that restores an account and returns a login result, using a credential
 * supplied by the caller rather than the session's. The body carries the user ID, the stored UUID,
 * the member type, the terms API version and the optional sign-in fields. It also carries a passwd
 * value whose form depends on the member type and on whether the ID is shaped like an email
 * address.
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

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/**
 * 계정 복원
 */
public class NXToyRecoverUserRequest extends NXToyBoltRequest {
    public NXToyRecoverUserRequest(
            NXPAuthRequestCredential requestCredential,
            String userID,
            char[] password,
            final int memType,
            @NonNull NXToySignInRequestOptionalBody optionalMessageBody
    ) {
        super(requestCredential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/recoverUser.nx");
        super.setResultClass(ToyLoginResult.class);

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("userID", userID);

        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        bodyArguments.put("uuid", controller.getUUID());
        bodyArguments.put("memType", memType);
        bodyArguments.put("termsApiVer", controller.getTermsApiVer());
        bodyArguments.put("optional", optionalMessageBody.getSignInRequestOptionalBody());

        // For any member type other than the LoginTypeNXCom value, the password is sent as plain
        // text inside the body.
        if (memType != NXToyLoginType.LoginTypeNXCom.getValue()) {
            bodyArguments.put("passwd", new String(password));
            super.setMessageBody(bodyArguments);
        } else {
            String passwd = "";
            if (NXStringUtil.isValidEmail(userID)) {
                try {
                    // The digest is computed from a copy of the char array, so the byte conversion
                    // works on the copy and not on the caller's array.
                    passwd = NXCrypto.encodeHmacSha256ToHexString("NexonUser", NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
                } catch (Exception e) {
                    // If hashing throws, the error is only logged and passwd keeps its initial
                    // value, so the request is still built.
                    ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
                }
            } else {
                passwd = new String(password);
            }

            bodyArguments.put("passwd", passwd);
            super.setMessageBody(bodyArguments);
        }
    }
}
