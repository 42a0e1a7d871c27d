/*
 * Prepares an authenticated POST to the send-template-message endpoint. It names a template by id,
 * with an optional map of string arguments and an optional world id, and maps the response to
 * NXPSendKakaoGuildChatTemplateMessageResult.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;

public class NXPSendTemplateMessageToKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPSendTemplateMessageToKakaoGuildChatRequest(String playerId, String gameGuildId, String templateId, Map<String, String> templateArgs, String gameWorldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/sendTemplateMessageToKakaoGuildChat.nx");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("playerId", playerId);
        data.put("gameGuildId", gameGuildId);
        // templateId is put unconditionally, like the two ids above, so a null argument is stored
        // as a null value.
        data.put("templateId", templateId);

        // Unlike the string fields, templateArgs is only null-checked. An empty map is still put
        // under the templateArgs key, while a null map leaves the key out.
        if (templateArgs != null) {
            data.put("templateArgs", templateArgs);
        }

        if (NXStringUtil.isNotEmpty(gameWorldId)) {
            data.put("gameWorldId", gameWorldId);
        }

        super.setMessageBody(data);

        super.setResultClass(NXPSendKakaoGuildChatTemplateMessageResult.class);
    }
}
