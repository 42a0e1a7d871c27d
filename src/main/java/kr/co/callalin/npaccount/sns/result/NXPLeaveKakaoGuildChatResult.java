/*
 * Each constructor chains to the three-argument one. The shorter forms fill in the SUCCESS code
 * and empty texts, so every instance carries the same request tag.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of leaving a guild chat; every constructor tags it with the LeaveKakaoGuildChat request tag.
 */
public class NXPLeaveKakaoGuildChatResult extends NXToyResult {

    public NXPLeaveKakaoGuildChatResult() {
        // The default stands for success: the SUCCESS code with empty text and detail.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPLeaveKakaoGuildChatResult(int errorCode, String errorText) {
        // An error given without detail gets an empty detail string, not null.
        this(errorCode, errorText, "");
    }

    public NXPLeaveKakaoGuildChatResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.LeaveKakaoGuildChat.getValue());
    }
}
