/*
 * Builds a POST request for user info under the NPSN crypto type. It sends whichever of the member
 * and session tokens are present, plus the device advertising ID from the shared preference
 * controller, and binds the reply to ToyUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.internal.ToyUserInfoResult;

public class NXToyGetUserInfoRequest extends NXToyBoltRequest {
    /***
     * NXToyGetUserInfoRequest 생성자
     * @param memToken
     * @param sessionToken
     */
    public NXToyGetUserInfoRequest(@Nullable String memToken, @Nullable String sessionToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getUserInfo.nx");
        HashMap<String, Object> body = new HashMap<String, Object>();
        String advertisingId = NXToyCommonPreferenceController.getInstance().getAdvertisingId();
        // A null or empty advertising ID becomes "", so adid is always present in the body.
        if(advertisingId == null || advertisingId.length() == 0) advertisingId = "";
        // Null tokens are left out rather than sent; for example, memToken null and sessionToken
        // "s" give a body of sessionToken "s" plus adid.
        if(memToken != null) body.put("memToken", memToken);
        if(sessionToken != null) body.put("sessionToken", sessionToken);
        body.put("adid", advertisingId);
        super.setMessageBody(body);
        super.setResultClass(ToyUserInfoResult.class);
    }

}
