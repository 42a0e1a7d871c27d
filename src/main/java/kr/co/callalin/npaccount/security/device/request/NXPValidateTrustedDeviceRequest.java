/*
 * Sets up a POST request for trusted-device validation: it appends the validation path to the base
 * URL and registers NXPValidateTrustedDeviceResult as the response type.
 */
package kr.co.callalin.npaccount.security.device.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.security.device.internal.NXPValidateTrustedDeviceResult;

public class NXPValidateTrustedDeviceRequest extends NXToyBoltRequest {
    public NXPValidateTrustedDeviceRequest(@NonNull final NXPAuthRequestCredential credential) {
        // NPSN is passed as both crypto types of the base request, and the super call has to come
        // before the setters below.
        super(credential, NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validateTrustedDevice.nx");
        super.setResultClass(NXPValidateTrustedDeviceResult.class);
    }
}
