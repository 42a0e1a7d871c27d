/*
 * Builds a POST that asks the server to validate security info after an OTP step. The body carries
 * the member serial number, an auth identifier and a completion token, using the session's auth
 * credential with COMMON crypto, and the reply is parsed as NXPValidateNexonOtpSecurityInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;

public class NXPValidateSecurityInfoWithNexonOtpRequest extends NXToyBoltRequest {

    public NXPValidateSecurityInfoWithNexonOtpRequest(long memberSN,
                                                      @NonNull String authIdentifier,
                                                      @NonNull String completeAuthToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validateSecurityInfoWithNexonOTP.nx");

        Map<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memberSN", memberSN);
        bodyArguments.put("authIdentifier", authIdentifier);
        // The parameter is named completeAuthToken but the body key is completeToken, so renaming
        // the parameter does not change the key sent.
        bodyArguments.put("completeToken", completeAuthToken);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXPValidateNexonOtpSecurityInfoResult.class);
    }

}
