/*
 * Builds a POST to the encryptForNXKRealNameAuthenticationByMemberSN path whose body holds a
 * single memberSN, with the reply parsed into NXToyNXKEncryptResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

public class NXPEncryptForNXKRealNameAuthenticationByMemberSNRequest extends NXToyBoltRequest {
    public NXPEncryptForNXKRealNameAuthenticationByMemberSNRequest(NXPAuthRequestCredential authRequestCredential, long memberSN) {
        // Unlike most requests here, the credential comes from the caller rather than the session
        // singleton, so the request is signed with whatever credential is passed in.
        super(authRequestCredential, NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/encryptForNXKRealNameAuthenticationByMemberSN.nx");

        HashMap<String, Object> body = new HashMap<>();
        // The long is autoboxed into the map under the key memberSN.
        body.put("memberSN",memberSN);

        this.setMessageBody(body);

        this.setResultClass(NXToyNXKEncryptResult.class);
    }
}
