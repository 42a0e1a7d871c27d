/*
 * Builds a POST whose body carries one member serial number, sent to the auth-level path set below
 * and parsed into the matching auth-level result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPGetNexonMainAuthLevelResult;

public class NXPGetNexonMainAuthLevelRequest extends NXToyBoltRequest {
    public NXPGetNexonMainAuthLevelRequest(NXPAuthRequestCredential authRequestCredential, long memberSN) {
        // As in the real-name encryption request, the credential is supplied by the caller instead
        // of being read from the session.
        super(authRequestCredential, NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/getNexonMainAuthLevel.nx");

        HashMap<String, Object> body = new HashMap<>();
        // The serial number is sent under the key memberSN, autoboxed from long into the map.
        body.put("memberSN", memberSN);

        this.setMessageBody(body);

        this.setResultClass(NXPGetNexonMainAuthLevelResult.class);
    }
}
