/*
 * Prepares an authenticated POST to the delete-guild-chat endpoint with the player and guild ids
 * and an optional world id, and names NXPDeleteKakaoGuildChatResult as the response type.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;

public class NXPDeleteKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPDeleteKakaoGuildChatRequest(String playerId, String gameGuildId, String gameWorldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/deleteKakaoGuildChat.nx");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("playerId", playerId);
        data.put("gameGuildId", gameGuildId);

        // gameWorldId is sent only when NXStringUtil.isNotEmpty passes, and otherwise its key is
        // absent. playerId and gameGuildId are put unconditionally, so a null argument is stored
        // as a null value.
        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPDeleteKakaoGuildChatResult.class);
    }
}
