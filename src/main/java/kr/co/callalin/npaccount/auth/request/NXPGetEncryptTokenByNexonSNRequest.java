/*
 * Builds a body-less POST to the getEncryptTokenByNexonSN path, using the session's auth
 * credential and NPSN crypto in both directions and parsing the reply into its matching result
 * class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;

public class NXPGetEncryptTokenByNexonSNRequest extends NXToyBoltRequest {
    public NXPGetEncryptTokenByNexonSNRequest() {
        // With no body, the member is identified only by the credential taken from the session
        // when the request is constructed.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/getEncryptTokenByNexonSN.nx");

        this.setResultClass(NXPGetEncryptTokenByNexonSNResult.class);
    }
}
