/*
 * Defines a body-less POST to the checkMaintenance endpoint, sent with the session's auth
 * credential and COMMON crypto in both directions, with the reply parsed into
 * CheckMaintenanceResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;

public class NXPCheckMaintenanceRequest extends NXToyBoltV2Request {
    public NXPCheckMaintenanceRequest(){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        this.setMethod(NXToyRequestMethod.POST);

        this.setResultClass(CheckMaintenanceResult.class);
    }

    /**
     * This endpoint name is the only routing given for this request; unlike the NXToyBoltRequest
     * subclasses, no path is added to the URL.
     */
    @Override
    protected String getEndPoint() {
        return "checkMaintenance";
    }
}
