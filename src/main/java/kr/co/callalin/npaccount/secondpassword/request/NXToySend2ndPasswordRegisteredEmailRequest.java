/*
 * Builds a POST request to /sdk/send2ndPasswordRegisteredEmail.nx that sends no fields, and pairs
 * it with NXToySendSecondPasswordRegisteredEmailResult. The credential is taken from the session
 * singleton at construction, with NPSN for both crypto types.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToySendSecondPasswordRegisteredEmailResult;

public class NXToySend2ndPasswordRegisteredEmailRequest extends NXToyBoltRequest {

    public NXToySend2ndPasswordRegisteredEmailRequest(){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToHttpURL("/sdk/send2ndPasswordRegisteredEmail.nx");

        // This is a raw, empty HashMap given as the body even though nothing is sent, which
        // matches the reset and unregister requests.
        super.setMessageBody(new HashMap());


        super.setResultClass(NXToySendSecondPasswordRegisteredEmailResult.class);
    }
}
