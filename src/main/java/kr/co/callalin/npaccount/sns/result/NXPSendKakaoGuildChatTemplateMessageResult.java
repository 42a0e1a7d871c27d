package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of sending a template message to a guild chat; every constructor tags it with the SendKakaoGuildChatTemplateMessage request tag.
 */
public class NXPSendKakaoGuildChatTemplateMessageResult extends NXToyResult {

    public NXPSendKakaoGuildChatTemplateMessageResult() {
        // Defaults to the SUCCESS code with empty error text and detail.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSendKakaoGuildChatTemplateMessageResult(int errorCode, String errorText) {
        // The error detail defaults to an empty string, never null.
        this(errorCode, errorText, "");
    }

    public NXPSendKakaoGuildChatTemplateMessageResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.SendKakaoGuildChatTemplateMessage.getValue());
    }
}
