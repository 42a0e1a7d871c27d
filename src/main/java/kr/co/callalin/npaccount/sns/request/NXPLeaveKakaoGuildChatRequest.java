/*
 * Prepares an authenticated POST to the leave-guild-chat endpoint for one player, with the guild
 * id and an optional world id, and names NXPLeaveKakaoGuildChatResult as the response type.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;

public class NXPLeaveKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPLeaveKakaoGuildChatRequest(String playerId, String gameGuildId, String gameWorldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/leaveKakaoGuildChat.nx");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("playerId", playerId);
        data.put("gameGuildId", gameGuildId);

        // playerId and gameGuildId are always put, even if null. gameWorldId is included only when
        // NXStringUtil.isNotEmpty passes, and otherwise its key is absent.
        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPLeaveKakaoGuildChatResult.class);
    }
}
