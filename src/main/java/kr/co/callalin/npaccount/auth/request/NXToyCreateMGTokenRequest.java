/*
 * Builds a body-less POST to /sdk/createMGToken.nx using the session's current auth credential and
 * NPSN crypto, and parses the reply as NXToyCreateMGTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;

public class NXToyCreateMGTokenRequest extends NXToyBoltRequest {

    /**
     * The constructor takes no arguments and never calls setMessageBody, so the request has no
     * body map of its own.
     */
    public NXToyCreateMGTokenRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/createMGToken.nx");

        super.setResultClass(NXToyCreateMGTokenResult.class);
    }
}
