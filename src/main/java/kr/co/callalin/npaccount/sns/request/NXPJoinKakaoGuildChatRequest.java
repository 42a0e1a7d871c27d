/*
 * Prepares an authenticated POST to the join-guild-chat endpoint. It carries the joining player's
 * id and nickname, the guild id, and an optional world id and profile image, and names
 * NXPJoinKakaoGuildChatResult as the response type. The credential comes from the session manager
 * when the object is built.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;

public class NXPJoinKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPJoinKakaoGuildChatRequest(String joinChatPlayerId, String gameGuildId, String joinChatPlayerNickName, String gameWorldId, String joinChatPlayerGameProfileImg) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/joinKakaoGuildChat.nx");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("joinChatPlayerId", joinChatPlayerId);
        data.put("gameGuildId", gameGuildId);
        data.put("joinChatPlayerNickName", joinChatPlayerNickName);

        // The two optional fields are checked separately, so either can be sent without the other.
        // When NXStringUtil.isNotEmpty fails, that key is left out of the body.
        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        if (NXStringUtil.isNotEmpty(joinChatPlayerGameProfileImg)) {
            data.put("joinChatPlayerGameProfileImg", joinChatPlayerGameProfileImg);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPJoinKakaoGuildChatResult.class);
    }
}
