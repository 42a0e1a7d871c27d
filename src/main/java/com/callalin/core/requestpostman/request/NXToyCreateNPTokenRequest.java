/*
 * POST Bolt request that asks the server for a new token. It takes the session's current
 * credential and uses the NPSN crypto type both ways. Replies are parsed into the token result
 * class.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.session.NXToySessionManager;

public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {
    public NXToyCreateNPTokenRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN,  NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        // The path is appended to the Bolt base URL that the super constructor set.
        super.addPathToHttpURL("/sdk/createNPToken.nx");

        super.setResultClass(NXToyCreateTokenResult.class);
    }
}
