/*
 * Builds a body-less POST to the deleteAccount path, signed with the current session's auth
 * credential and using NPSN crypto both ways, with the reply parsed into
 * NXPToyDeleteAccountResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;

public class NXPDeleteAccountRequest extends NXToyBoltRequest {

    public NXPDeleteAccountRequest() {
        // The credential is read from the session singleton at construction time, so it reflects
        // whichever account the session holds when the request is created.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);

        this.addPathToHttpURL("/sdk/deleteAccount.nx");

        this.setResultClass(NXPToyDeleteAccountResult.class);
    }
}
