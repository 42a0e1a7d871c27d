package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;

import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;

/**
 * Reads the signed-in user's push policies: the service's ("push") and the game's ("kind").
 */
public class NXToyGetPolicyRequest extends NXToyPushV2Request {
    public NXToyGetPolicyRequest() {
        // GET with no body; the user comes from the np token header.
        super(NXToyRequestMethod.GET, "policy", NXToyGetPolicyResult.class);
    }
}
