/*
 * Defines a POST to the getArenaCsInfo endpoint that forwards a body built by the caller. It uses
 * the session's auth credential and NPSN crypto both ways, and the reply is parsed into
 * NXPGetArenaCsInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetArenaCsInfoResult;

public class NXPGetArenaCsInfoRequest extends NXToyBoltV2Request {

    public NXPGetArenaCsInfoRequest(Map<String, Object> messageBody) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        // This class adds no keys and no checks of its own, so the caller's map decides the whole
        // body.
        this.setMessageBody(messageBody);
        this.setMethod(NXToyRequestMethod.POST);

        this.setResultClass(NXPGetArenaCsInfoResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getArenaCsInfo";
    }
}
