/*
 * Prepares an authenticated POST to the send-feed-message endpoint. It carries the player id,
 * guild id and message text, plus an optional icon image and world id, and maps the response to
 * NXPSendKakaoGuildChatFeedMessageResult.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;

public class NXPSendFeedMessageToKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPSendFeedMessageToKakaoGuildChatRequest(String playerId, String gameGuildId, String message, String iconImage, String gameWorldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/sendFeedMessageToKakaoGuildChat.nx");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("playerId", playerId);
        data.put("gameGuildId", gameGuildId);
        // message is not checked, so an empty or null message is still placed in the body. Only
        // iconImage and gameWorldId below pass through NXStringUtil.isNotEmpty, each on its own.
        data.put("message", message);

        if (NXStringUtil.isNotEmpty(iconImage)) {
            data.put("iconImage", iconImage);
        }

        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPSendKakaoGuildChatFeedMessageResult.class);
    }
}
