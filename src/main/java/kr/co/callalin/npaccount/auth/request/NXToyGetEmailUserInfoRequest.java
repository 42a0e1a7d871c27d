/*
 * Builds a POST request to /auth/me.nx that sends no body and authenticates only through a bearer
 * token header, with no encryption in either direction, and binds the reply to
 * NXToyEmailUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

public class NXToyGetEmailUserInfoRequest extends NXToyBoltRequest {
    public NXToyGetEmailUserInfoRequest(String npToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NONE, NXToyCryptoType.NONE);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/auth/me.nx");

        Map<String, String> header = new HashMap<>();
        // The token is appended after "Bearer " unchanged, so "abc" becomes "Bearer abc", and a
        // null token becomes the text "Bearer null".
        header.put("Authorization", "Bearer " +npToken);
        super.putMessageHeader(header);
        super.setResultClass(NXToyEmailUserInfoResult.class);

    }
}
