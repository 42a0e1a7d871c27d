package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of removing a user from a guild chat; every constructor tags it with the RemoveKakaoGuildChatUser request tag.
 */
public class NXPRemoveKakaoGuildChatUserResult extends NXToyResult {

    public NXPRemoveKakaoGuildChatUserResult() {
        // Defaults to the SUCCESS code with empty error text and detail.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPRemoveKakaoGuildChatUserResult(int errorCode, String errorText) {
        // The error detail defaults to an empty string, never null.
        this(errorCode, errorText, "");
    }

    public NXPRemoveKakaoGuildChatUserResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.RemoveKakaoGuildChatUser.getValue());
    }
}
