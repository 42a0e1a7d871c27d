/*
 * Carries the outcome of a connect request: the base result's error fields plus a ResultSet of
 * identifiers and an access token. Every constructor ends in the three-argument one, which always
 * passes the ConnectKakao tag to the base class.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPKakaoConnectionResult extends NXToyResult {
    /**
     * Created eagerly, so result is non-null from construction, even on error results.
     */
    public ResultSet result = new ResultSet();

    public NXPKakaoConnectionResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.ConnectKakao.getValue());
    }

    public static class ResultSet extends NXClassInfo {
        public String guid;
        public long npsn;
        public String memberKey;
        public String playerId;
        public String accessToken;
    }
}
