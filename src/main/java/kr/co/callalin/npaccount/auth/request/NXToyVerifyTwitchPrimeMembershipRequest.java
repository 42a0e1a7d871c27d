/*
 * Builds a POST request that verifies a membership using a token received from Twitch, and parses
 * the reply as NXPToyTwitchPrimeMembershipResult. Credential and NPSN crypto are set the same way
 * as in the other auth requests.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

/**
 * 트위치에서 받은 토큰으로 멤버십 검증 요청
 *
 */
public class NXToyVerifyTwitchPrimeMembershipRequest extends NXToyBoltRequest {

    public NXToyVerifyTwitchPrimeMembershipRequest(String providerAccessToken, String clientId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/twitch/prime/verifyMembership.nx");

        HashMap<String, Object> messageBody = new HashMap<>();
        // Key names differ from parameter names: the access token is sent as token and clientId as
        // deviceType, so renaming the parameters must leave these keys unchanged.
        messageBody.put("token", providerAccessToken);
        messageBody.put("deviceType", clientId);
        super.setMessageBody(messageBody);

        super.setResultClass(NXPToyTwitchPrimeMembershipResult.class);
    }

}
