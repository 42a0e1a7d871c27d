/*
 * Defines a body-less POST to the getLoginHistory endpoint using the session's auth credential,
 * with the reply parsed into NXPToyLoginHistoryResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXPToyLoginHistoryResult;

public class NXPGetLoginHistoryRequest extends NXToyBoltV2Request{

    public NXPGetLoginHistoryRequest() {
        // COMMON crypto is used for both request and response here, whereas the exposure and
        // delete login-history requests use NPSN.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        this.setMethod(NXToyRequestMethod.POST);

        this.setResultClass(NXPToyLoginHistoryResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getLoginHistory";
    }
}
