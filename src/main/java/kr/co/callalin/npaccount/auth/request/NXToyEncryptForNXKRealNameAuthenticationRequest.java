/*
 * Builds a body-less POST to /sdk/encryptForNXKRealNameAuthentication.nx with NPSN crypto for both
 * slots, and parses the reply as NXToyNXKEncryptResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

public class NXToyEncryptForNXKRealNameAuthenticationRequest extends NXToyBoltRequest {

    /**
     * Unlike most requests here, the caller passes in the credential instead of it being read from
     * the session manager, so it can run with a credential other than the current session's.
     */
    public NXToyEncryptForNXKRealNameAuthenticationRequest(NXPAuthRequestCredential requestSession) {

        super(requestSession, NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/encryptForNXKRealNameAuthentication.nx");
        super.setResultClass(NXToyNXKEncryptResult.class);
    }
}
