/*
 * Builds a POST carrying a single member type, signed with the session's auth credential and using
 * NPSN crypto both ways, with the reply parsed into the matching user-status result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPGetNexonUserStatusResult;

public class NXPGetNexonUserStatusRequest extends NXToyBoltRequest {
    public NXPGetNexonUserStatusRequest(int memType) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);
        // This path name does not follow the class name; requests go to the user-status path that
        // also covers withdrawal.
        this.addPathToHttpURL("/sdk/getUserStatusWithNexonWithdrawal.nx");

        HashMap<String, Object> body = new HashMap<>();
        // The value is sent under the key memType, the same key the join-service-list request
        // uses, and is not range-checked.
        body.put("memType", memType);

        this.setMessageBody(body);

        this.setResultClass(NXPGetNexonUserStatusResult.class);
    }
}
