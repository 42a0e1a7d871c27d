/*
 * Builds a POST request that asks the server whether an account with the given user ID is already
 * registered. It sends only that ID and maps the reply to the check-email-registered result type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;

/**
 * 이메일 계정 등록 여부 확인
 */
public class NXToyIsRegisteredNPAARequest extends NXToyBoltRequest {
    public NXToyIsRegisteredNPAARequest(final String userID) {
        // Uses the session's shared auth credential and passes COMMON for both crypto-type
        // arguments, unlike the NPSN-based link and policy requests in this package.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/isRegisteredNPAA.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("userID", userID);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyCheckEmailAccountRegisteredResult.class);
    }
}
