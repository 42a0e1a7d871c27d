/*
 * Builds a POST to the getJoinServiceListByNpsn path that carries one integer member type. It is
 * signed with the session's auth credential, uses NPSN crypto both ways, and parses the reply into
 * NXPGetJoinServiceListByNpsnResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;

public class NXPGetJoinServiceListByNpsnRequest extends NXToyBoltRequest {
    public NXPGetJoinServiceListByNpsnRequest(int memberType) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/getJoinServiceListByNpsn.nx");

        HashMap<String, Object> body = new HashMap<>();
        // The parameter named memberType goes out under the shorter key memType; the int is passed
        // through without any range check.
        body.put("memType",memberType);

        this.setMessageBody(body);

        this.setResultClass(NXPGetJoinServiceListByNpsnResult.class);
    }
}
