/*
 * Builds a POST to /sdk/deleteEmailPolicy.nx with the given email in the body, using the session's
 * auth credential and NPSN crypto. The reply is parsed as NXToyEmailPolicyResult, the same result
 * type the get-email-policy request uses.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

public class NXToyDeleteEmailPolicyRequest extends NXToyBoltRequest {
    public NXToyDeleteEmailPolicyRequest(String email) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/deleteEmailPolicy.nx");

        Map<String, Object> args = new HashMap<>();
        // The email is stored exactly as given, and a null is still put under the key, since
        // HashMap accepts null values.
        args.put("email", email);

        super.setMessageBody(args);

        super.setResultClass(NXToyEmailPolicyResult.class);
    }
}
