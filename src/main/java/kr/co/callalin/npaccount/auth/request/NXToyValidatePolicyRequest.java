/*
 * Builds a POST request to the validate-policy path whose body carries an int policy and a
 * caller-supplied data map, and names NXToyValidatePolicyResult as the type the response is read
 * into. All setup happens in the constructor, so each instance is fully configured once it is
 * built.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;

public class NXToyValidatePolicyRequest extends NXToyBoltRequest {

    public NXToyValidatePolicyRequest(int policy, Map<String, Object> data) {
        // The credential is read from the session manager singleton at construction time, and NPSN
        // is passed for both crypto type arguments.
        super(
                NXToySessionManager.getInstance().getAuthRequestCredential()
                , NXToyCryptoType.NPSN
                , NXToyCryptoType.NPSN
        );
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validatePolicy.nx");

        HashMap<String, Object> messageMap = new HashMap<String, Object>();
        // The int policy is boxed to Integer; a null data map is still put into the body under the
        // "data" key, since HashMap accepts null values.
        messageMap.put("policy", policy);
        messageMap.put("data", data);
        super.setMessageBody(messageMap);

        super.setResultClass(NXToyValidatePolicyResult.class);
    }
}
