/*
 * Builds a POST request to the getSvcInfoForCS.nx path, signed with the current session's auth
 * credential, whose response is parsed into NXToyCustomerServiceInfoResult.
 */
package kr.co.callalin.npaccount.plate.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;

public class NXToyGetSvcInfoForCSRequest extends NXToyBoltRequest {
    public NXToyGetSvcInfoForCSRequest() {
        // The credential is read from the session singleton when the request is constructed, so
        // the request carries whatever that call returned at that moment.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON); 

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/getSvcInfoForCS.nx");
        this.setResultClass(NXToyCustomerServiceInfoResult.class);
    }
}
