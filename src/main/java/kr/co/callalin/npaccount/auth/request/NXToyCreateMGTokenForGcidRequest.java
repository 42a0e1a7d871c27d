package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenForGcidResult;

/**
 * Asks for a migration (transfer) code of the signed-in user, for a device that signs in by
 * game-center ID; the code comes back as NXToyCreateMGTokenForGcidResult.
 */
public class NXToyCreateMGTokenForGcidRequest extends NXToyBoltRequest {

    public NXToyCreateMGTokenForGcidRequest() {
        // The credential is read from the session manager when this request is built, not when it
        // is sent. Both crypto type arguments are NPSN.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/createMGTokenForGcid.nx");

        super.setResultClass(NXToyCreateMGTokenForGcidResult.class);
    }
}
