/*
 * Holds the server reply to the push-on request. The shape matches the off result: a status string
 * and a creation time, which NXPPushSettingImplV1 overwrites after the call completes.
 */
package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyOnPushResult extends NXToyResult {
    /**
     * Built together with the outer object, so the status can be assigned as soon as the result
     * arrives.
     */
    public NXToyOnPushResult.ResultSet result = new NXToyOnPushResult.ResultSet();
    public class ResultSet extends NXClassInfo {
        public String status;
        public String createdAt;
    }

    public NXToyOnPushResult() {
        // Delegates with code 0 and empty message and subCode.
        this(0, "", "");
    }
    public NXToyOnPushResult(int code, String message) {
        this(code, message, "");
    }
    public NXToyOnPushResult(int code, String message, String subCode) {
        // All constructor paths reach this one, which tags the result with the OnPush request tag
        // value.
        super(code, message, subCode, NXToyRequestTag.OnPush.getValue());
    }
}
