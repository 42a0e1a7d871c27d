/*
 * Builds a POST request that asks the server to grant a reward for an offer. It sends an access
 * token and the offer code with NPSN crypto and reads the reply as the generic result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

/**
 * 트위치 프라임 보상 지급을 요청
 */
public class NXToyNotifyTwitchPrimeRewardRequest extends NXToyBoltRequest {
    /**
     * 트위치 프라임 보상 지급을 요청
     *
     * @param accessToken 접근 토큰
     * @param offerId     보상 상품 코드
     */
    public NXToyNotifyTwitchPrimeRewardRequest(final String accessToken, final String offerId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/twitch/prime/notify.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The access token is sent under the key token rather than accessToken, so the server
        // field name differs from the parameter name.
        bodyArguments.put("token", accessToken);
        bodyArguments.put("offerId", offerId);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyResult.class);
    }
}
