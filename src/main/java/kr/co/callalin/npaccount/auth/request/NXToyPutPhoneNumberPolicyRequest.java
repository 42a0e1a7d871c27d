/*
 * Builds a POST request that registers a phone number under the account's phone number policy,
 * sending it as the only body field with NPSN crypto and mapping the reply to the phone number
 * policy result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

/**
 * 전화번호 정책 등록
 */
public class NXToyPutPhoneNumberPolicyRequest extends NXToyBoltRequest {
    public NXToyPutPhoneNumberPolicyRequest(final String phoneNumber) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/putPhoneNumberPolicy.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The number is sent exactly as passed, and this class does not normalize spaces, dashes
        // or a country prefix.
        bodyArguments.put("phoneNumber", phoneNumber);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyPhoneNumberPolicyResult.class);
    }
}
