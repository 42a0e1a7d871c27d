/*
 * Builds a POST that reports a single integer exposure value to the server. It uses the V2 request
 * base with the session's auth credential and NPSN crypto, and reads the reply as a plain
 * NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

public class NXPUpdateExposureLoginHistoryRequest extends NXToyBoltV2Request {
    public NXPUpdateExposureLoginHistoryRequest(int exposure) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);

        Map<String, Object> arg = new HashMap<>();

        arg.put("exposure", exposure);
        super.setMessageBody(arg);

        super.setResultClass(NXToyResult.class);
    }

    /**
     * Supplies the endpoint name for the V2 base. Unlike the other requests here, no path is added
     * with addPathToHttpURL.
     */
    @Override
    protected String getEndPoint() {
        return "updateExposureLoginHistory";
    }
}
