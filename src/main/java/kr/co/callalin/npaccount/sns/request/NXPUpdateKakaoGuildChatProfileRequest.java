/*
 * Prepares an authenticated POST to the update-guild-chat-profile endpoint. It carries the player
 * id, guild id and new nickname, plus an optional world id and profile image, and maps the
 * response to NXPUpdateKakaoGuildChatProfileResult.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;

public class NXPUpdateKakaoGuildChatProfileRequest extends NXToyBoltRequest {
    public NXPUpdateKakaoGuildChatProfileRequest(String playerId, String gameGuildId, String playerNickName, String gameWorldId, String playerGameProfileImg) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/updateKakaoGuildChatProfile.nx");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("playerId", playerId);
        data.put("gameGuildId", gameGuildId);
        // playerNickName is put even when null or empty, so it is always a key in the body. The
        // two fields below are added only when NXStringUtil.isNotEmpty passes, each checked on its
        // own.
        data.put("playerNickName", playerNickName);

        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        if (NXStringUtil.isNotEmpty(playerGameProfileImg)) {
            data.put("playerGameProfileImg", playerGameProfileImg);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPUpdateKakaoGuildChatProfileResult.class);
    }
}
