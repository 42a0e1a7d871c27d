/*
 * Each constructor chains to the three-argument one. The shorter forms fill in the SUCCESS code
 * and empty texts, so every instance carries the same request tag.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of joining a guild chat; every constructor tags it with the JoinKakaoGuildChat request tag.
 */
public class NXPJoinKakaoGuildChatResult extends NXToyResult {

    public NXPJoinKakaoGuildChatResult() {
        // The default stands for success: the SUCCESS code with empty text and detail.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPJoinKakaoGuildChatResult(int errorCode, String errorText) {
        // An error given without detail gets an empty detail string, not null.
        this(errorCode, errorText, "");
    }

    public NXPJoinKakaoGuildChatResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.JoinKakaoGuildChat.getValue());
    }
}
