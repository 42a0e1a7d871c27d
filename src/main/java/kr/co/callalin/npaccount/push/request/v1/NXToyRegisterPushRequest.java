/*
 * Builds the authenticated POST request that registers a push key with the server.
 * NXPPushServiceImplV1.registerPush creates it from the device push token and forwards whatever
 * result the postman returns.
 */
package kr.co.callalin.npaccount.push.request.v1;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.push.result.NXToyRegisterPushResult;

public class NXToyRegisterPushRequest extends NXToyBoltRequest {
    public NXToyRegisterPushRequest(String pushKey) {
        // Unlike the on and off requests, this one passes COMMON rather than NPSN for both crypto
        // arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/registerPush.nx");
        HashMap<String, Object> body = new HashMap<>();
        // The push token supplied by the caller is sent under the key "pushKey".
        body.put("pushKey", pushKey);
        setMessageBody(body);
        setResultClass(NXToyRegisterPushResult.class);
    }
}
