/*
 * Builds a POST request that registers an email address under the account's email policy. It sends
 * the address as the only body field with NPSN crypto and maps the reply to the email policy
 * result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

/**
 * 이메일 주소 정책 등록
 */
public class NXToyPutEmailPolicyRequest extends NXToyBoltRequest {
    public NXToyPutEmailPolicyRequest(final String email) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/putEmailPolicy.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The address is sent as given, with no format check in this class.
        bodyArguments.put("email", email);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyEmailPolicyResult.class);
    }
}
