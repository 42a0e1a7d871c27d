/*
 * Carries the outcome of a message settings request: a single isAllowedMessage flag in ResultSet,
 * tagged with ShowKakaoMessageSettings. The shorter constructors fill in SUCCESS and empty
 * strings, then chain to the three-argument one.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPKakaoMessageSettingsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPKakaoMessageSettingsResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoMessageSettingsResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPKakaoMessageSettingsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.ShowKakaoMessageSettings.getValue());
    }

    public static class ResultSet extends NXClassInfo {
        /**
         * Reads false until the response sets it.
         */
        public boolean isAllowedMessage;
    }
}
