/*
 * Carries the outcome of a guild chat creation request: the base result's error fields, plus a
 * ResultSet holding the returned game world and chat ids.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPCreateKakaoGuildChatResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * Chains with the SUCCESS code and empty text and detail, so a new instance starts out
     * reporting success.
     */
    public NXPCreateKakaoGuildChatResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPCreateKakaoGuildChatResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPCreateKakaoGuildChatResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.CreateKakaoGuildChat.getValue());
    }

    public static class ResultSet extends NXClassInfo {
        public String gameWorldId;
        public String guildChatId;
    }
}
