/*
 * Builds a POST to /sdk/deletePhoneNumberPolicy.nx with the given phone number in the body, using
 * the session's auth credential and NPSN crypto, and parses the reply as
 * NXToyPhoneNumberPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

public class NXToyDeletePhoneNumberPolicyRequest extends NXToyBoltRequest {
    public NXToyDeletePhoneNumberPolicyRequest(String phoneNumber) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/deletePhoneNumberPolicy.nx");

        Map<String, Object> args = new HashMap<>();
        // The number goes in as the caller passed it, with no formatting applied, and a null is
        // still stored under the key because HashMap allows null values.
        args.put("phoneNumber", phoneNumber);

        super.setMessageBody(args);

        super.setResultClass(NXToyPhoneNumberPolicyResult.class);
    }
}
