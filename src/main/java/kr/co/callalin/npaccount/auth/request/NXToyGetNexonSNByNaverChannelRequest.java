/*
 * Builds a POST request for channel login under the COMMON crypto type and binds the reply to its
 * result class. It sends a fixed user ID of "NAVER_CHANNEL_LOGIN" and puts the caller's access
 * token in the password field.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByNaverChannelResult;

public class NXToyGetNexonSNByNaverChannelRequest extends NXToyBoltRequest {
    public NXToyGetNexonSNByNaverChannelRequest(String naverAccessToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByNaverCh.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        // The server gets the access token under passwd, not under any token field.
        body.put("userID", "NAVER_CHANNEL_LOGIN");
        body.put("passwd", naverAccessToken);

        super.setMessageBody(body);

        super.setResultClass(NXToyGetNexonSNByNaverChannelResult.class);
    }
}
