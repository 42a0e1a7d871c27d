/*
 * Builds a POST request to /sdk/unregister2ndPassword.nx with an empty body, and pairs it with
 * NXToyUnregisterSecondPasswordResult. The auth credential is fetched from the session singleton
 * when the constructor runs, using NPSN for both crypto type arguments.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyUnregisterSecondPasswordResult;

public class NXToyUnregister2ndPasswordRequest extends NXToyBoltRequest {

    public NXToyUnregister2ndPasswordRequest(){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/unregister2ndPassword.nx");

        // The body is empty but still set explicitly, like the reset and send-email requests.
        super.setMessageBody(new HashMap());


        super.setResultClass(NXToyUnregisterSecondPasswordResult.class);
    }
}
