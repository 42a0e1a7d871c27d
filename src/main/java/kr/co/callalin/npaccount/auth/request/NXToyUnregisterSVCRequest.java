/*
 * Builds a POST request to the unregister endpoint. It is signed with the auth credential from the
 * session manager singleton and uses NPSN crypto in both crypto slots. It sends no message body,
 * and the reply is parsed as NXToyUnregisterSVCResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyUnregisterSVCResult;

public class NXToyUnregisterSVCRequest extends NXToyBoltRequest {

    public NXToyUnregisterSVCRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/unregisterSVC.nx");
        super.setResultClass(NXToyUnregisterSVCResult.class);
    }

}
