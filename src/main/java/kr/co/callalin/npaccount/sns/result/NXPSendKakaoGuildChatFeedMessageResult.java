package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of sending a feed message to a guild chat; every constructor tags it with the SendKakaoGuildChatFeedMessage request tag.
 */
public class NXPSendKakaoGuildChatFeedMessageResult extends NXToyResult {

    public NXPSendKakaoGuildChatFeedMessageResult() {
        // Defaults to the SUCCESS code with empty error text and detail.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSendKakaoGuildChatFeedMessageResult(int errorCode, String errorText) {
        // The error detail defaults to an empty string, never null.
        this(errorCode, errorText, "");
    }

    public NXPSendKakaoGuildChatFeedMessageResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.SendKakaoGuildChatFeedMessage.getValue());
    }
}
