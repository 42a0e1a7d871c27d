/*
 * Builds the authenticated POST request that turns push delivery off for a given push key. The
 * constructor fixes the credential, crypto types, path, body and result type, so posting the
 * object through the request postman is all a caller does.
 */
package kr.co.callalin.npaccount.push.request.v1;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;

public class NXToyOffPushRequest extends NXToyBoltRequest {
    public NXToyOffPushRequest(String pushKey) {
        // The credential comes from the session singleton when the request is built, so building
        // it before login captures whatever credential the session holds then. The same NPSN
        // crypto type is passed for both crypto arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/offPush.nx");
        HashMap<String, Object> body = new HashMap<>();
        // The body carries one entry, the push key as given, with no null check.
        body.put("pushKey", pushKey);
        setMessageBody(body);
        // NXPPushSettingImplV1 casts the completed result to NXToyOffPushResult, which relies on
        // this class being registered here.
        setResultClass(NXToyOffPushResult.class);
    }
}
