package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the signed-in user's push policies: policy key to enabled, the service's under "push",
 * the game's under "kind".
 */
public class NXToyPostPolicyRequest extends NXToyPushV2Request {
    /**
     * Raw Maps of policy key to enabled, e.g. {"key": true}; both groups are sent in every
     * request.
     */
    public NXToyPostPolicyRequest(Map toyPolicies, Map gamePolicies) {
        super(NXToyRequestMethod.POST, "policy", NXToyResult.class);
        Map<String, Object> body = new HashMap<>();
        body.put("push", toyPolicies);
        body.put("kind", gamePolicies);
        setJsonBody(body);
    }
}
