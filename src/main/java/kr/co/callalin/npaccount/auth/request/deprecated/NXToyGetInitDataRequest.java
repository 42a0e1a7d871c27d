/*
 * Builds a deprecated, body-less POST request to the get-init-data path, and names EnterToyResult
 * as the response type.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

@Deprecated
public class NXToyGetInitDataRequest extends NXToyBoltRequest {

    public NXToyGetInitDataRequest() {
        // Unlike the other requests here, the two crypto type arguments differ: COMMON first, then
        // NONE.
        super(
                NXToySessionManager.getInstance().getAuthRequestCredential()
                , NXToyCryptoType.COMMON
                , NXToyCryptoType.NONE
        );
        super.setMethod(NXToyRequestMethod.POST);

        // No setMessageBody call is made, so this class adds no body fields.
        super.addPathToHttpURL("/sdk/getInitData.nx");

        super.setResultClass(EnterToyResult.class);
    }

}
