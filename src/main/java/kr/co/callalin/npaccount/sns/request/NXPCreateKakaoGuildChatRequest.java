/*
 * Prepares an authenticated POST to the create-guild-chat endpoint. The constructor takes the
 * session's auth credential, sets the method and path, builds a keyed body from the guild and
 * creator details, and names NXPCreateKakaoGuildChatResult as the response type. Nothing here
 * sends the request.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;

public class NXPCreateKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPCreateKakaoGuildChatRequest(String gameGuildId, String gameGuildName, String createdChatPlayerId, String createdChatPlayerCharacterNickName, String gameWorldId, String gameGuildImg, String gameGuildDesc, String createdChatPlayerGameProfileImg) {
        // The credential is read from the session manager singleton when the object is built, so
        // it reflects the session that is current at that moment. NPSN is given as both crypto
        // type arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/createKakaoGuildChat.nx");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("gameGuildId", gameGuildId);
        data.put("gameGuildName", gameGuildName);
        data.put("createdChatPlayerId", createdChatPlayerId);
        data.put("createdChatPlayerCharacterNickName", createdChatPlayerCharacterNickName);

        // The four optional fields are added only when NXStringUtil.isNotEmpty passes. The four
        // fields above are put unconditionally, so a null argument becomes a null value under its
        // key.
        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        if (NXStringUtil.isNotEmpty(gameGuildImg)) {
            data.put("gameGuildImg", gameGuildImg);
        }

        if (NXStringUtil.isNotEmpty(gameGuildDesc)) {
            data.put("gameGuildDesc", gameGuildDesc);
        }

        if (NXStringUtil.isNotEmpty(createdChatPlayerGameProfileImg)) {
            data.put("createdChatPlayerGameProfileImg", createdChatPlayerGameProfileImg);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPCreateKakaoGuildChatResult.class);
    }
}
