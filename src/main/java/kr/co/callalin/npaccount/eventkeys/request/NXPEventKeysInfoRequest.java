/*
 * Describes the POST call to the getEventKeys endpoint. It is signed with the current session's
 * auth credential, uses the COMMON crypto type for both parameters, and has its reply parsed into
 * NXPEventKeysInfoResult.
 */
package kr.co.callalin.npaccount.eventkeys.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;

public class NXPEventKeysInfoRequest extends NXToyBoltV2Request {

    public NXPEventKeysInfoRequest() {
        // The credential is read once, at construction, so a request built before the session
        // changes keeps the old credential.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.COMMON,
                NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.setResultClass(NXPEventKeysInfoResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getEventKeys";
    }

}
