/*
 * Defines a body-less POST to the deleteLoginHistory endpoint, using the session's auth credential
 * and NPSN crypto in both directions.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

public class NXPDeleteLoginHistoryRequest extends NXToyBoltV2Request {

    public NXPDeleteLoginHistoryRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);

        // There is no dedicated result class: the reply is parsed into the base NXToyResult, so
        // callers get only its common fields, such as errorCode.
        this.setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "deleteLoginHistory";
    }
}
