/*
 * Builds a POST request for user security info under the COMMON crypto type, taking its whole body
 * from the caller's provider. The provider's getUserSecurityInfoBody is called once, inside the
 * constructor, so its contents at that moment decide what is sent. The reply binds to
 * NXToyGetUserSecurityInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.request.model.UserSecurityInfoOptionalBodyInterface;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

public class NXToyGetUserSecurityInfoRequest extends NXToyBoltRequest {

    /**
     * getUserSecurityInfoBody 로 부터 얻은 Body 로부터
     *
     * @param userSecurityInfoBodyProvider
     */
    public NXToyGetUserSecurityInfoRequest(@NonNull UserSecurityInfoOptionalBodyInterface userSecurityInfoBodyProvider) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToHttpURL("/sdk/getUserSecurityInfo.nx");

        super.setMessageBody(userSecurityInfoBodyProvider.getUserSecurityInfoBody());

        super.setResultClass(NXToyGetUserSecurityInfoResult.class);
    }
}
