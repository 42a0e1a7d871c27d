/*
 * Builds a POST request to the game-info endpoint. It uses the session's auth credential and
 * passes NXToyCryptoType.COMMON for both crypto arguments. It sets no message body and parses the
 * reply as NXToyGameInfoResult.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

/**
 * 게임 정보 가져오는 Request
 */
@Deprecated
public class NXToyGetGameInfoRequest extends NXToyBoltRequest {
    public NXToyGetGameInfoRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getGameInfo.nx");
        super.setResultClass(NXToyGameInfoResult.class);
    }
}
