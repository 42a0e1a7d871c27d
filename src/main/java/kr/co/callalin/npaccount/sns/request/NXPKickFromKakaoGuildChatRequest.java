/*
 * Prepares an authenticated POST to the kick-from-guild-chat endpoint. It names the acting player,
 * the guild and the member to remove by kickNpsn, and maps the response to
 * NXPRemoveKakaoGuildChatUserResult.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;

public class NXPKickFromKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPKickFromKakaoGuildChatRequest(String playerId, String kickNpsn, String gameGuildId, String gameWorldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/kickFromKakaoGuildChat.nx");

        // The constructor takes kickNpsn before gameGuildId, which differs from the put order
        // here. The values are stored by key, so callers must follow the constructor's parameter
        // order, not this one. All three ids are put even when null.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("playerId", playerId);
        data.put("gameGuildId", gameGuildId);
        data.put("kickNpsn", kickNpsn);

        // gameWorldId is included only when NXStringUtil.isNotEmpty passes.
        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPRemoveKakaoGuildChatUserResult.class);
    }
}
