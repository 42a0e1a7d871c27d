/*
 * Carries the outcome of a connection status query: a single isConnected flag in ResultSet, tagged
 * with GetKakaoConnectionStatus.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPKakaoConnectionStatusResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPKakaoConnectionStatusResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    /**
     * Leaves the detail text empty; the no-argument form also supplies the SUCCESS code and empty
     * error text.
     */
    public NXPKakaoConnectionStatusResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPKakaoConnectionStatusResult(int errorCode, String errorText, String errorDetailText) {
        super(errorCode, errorText, errorDetailText, NXToyRequestTag.GetKakaoConnectionStatus.getValue());
    }

    /**
     * Unlike the other result sets here, this one does not extend NXClassInfo, and isConnected
     * reads false until set.
     */
    public static class ResultSet {
        public boolean isConnected;
    }
}
