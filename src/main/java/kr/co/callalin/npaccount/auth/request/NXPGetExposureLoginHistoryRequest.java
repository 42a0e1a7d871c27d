/*
 * Defines a body-less POST to the getExposureLoginHistory endpoint, sent with the session's auth
 * credential and NPSN crypto, with the reply parsed into NXPGetExposureLoginHistoryResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXPGetExposureLoginHistoryResult;

public class NXPGetExposureLoginHistoryRequest extends NXToyBoltV2Request {
    public NXPGetExposureLoginHistoryRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);

        this.setResultClass(NXPGetExposureLoginHistoryResult.class);
    }

    /**
     * This endpoint differs from the one used by the getLoginHistory request, which also uses
     * COMMON rather than NPSN crypto.
     */
    @Override
    protected String getEndPoint() {
        return "getExposureLoginHistory";
    }
}
