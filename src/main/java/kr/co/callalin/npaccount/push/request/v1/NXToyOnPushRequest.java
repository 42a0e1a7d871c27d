/*
 * Builds the authenticated POST request that turns push delivery on for a given push key. It
 * mirrors the off request and differs only in path and result type, and NXPPushSettingImplV1 posts
 * it when the ad policy is enabled.
 */
package kr.co.callalin.npaccount.push.request.v1;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;

public class NXToyOnPushRequest extends NXToyBoltRequest {
    public NXToyOnPushRequest(String pushKey) {
        // The credential is read from the session singleton at construction time, and NPSN is
        // passed for both crypto arguments, as in the off request.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/onPush.nx");
        HashMap<String, Object> body = new HashMap<>();
        body.put("pushKey", pushKey);
        setMessageBody(body);
        // NXPPushSettingImplV1 casts its completion result to NXToyOnPushResult, so this
        // registration must stay in step with that cast.
        setResultClass(NXToyOnPushResult.class);
    }
}
