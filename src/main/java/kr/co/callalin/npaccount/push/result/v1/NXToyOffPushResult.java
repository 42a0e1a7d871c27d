/*
 * Holds the server reply to the push-off request: the base result fields plus a nested set with a
 * status string and a creation time.
 */
package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyOffPushResult extends NXToyResult {
    /**
     * Created eagerly with the outer object, so NXPPushSettingImplV1 can write result.status
     * without first checking it for null.
     */
    public NXToyOffPushResult.ResultSet result = new NXToyOffPushResult.ResultSet();
    /**
     * A non-static inner class, so each instance is bound to its enclosing result object.
     */
    public class ResultSet extends NXClassInfo {
        public String status;
        public String createdAt;
    }

    public NXToyOffPushResult() {
        // The no-argument form delegates with code 0 and empty message and subCode.
        this(0, "", "");
    }
    public NXToyOffPushResult(int code, String message) {
        this(code, message, "");
    }
    public NXToyOffPushResult(int code, String message, String subCode) {
        // Each constructor ends here, tagging the result with the OffPush request tag value.
        super(code, message, subCode, NXToyRequestTag.OffPush.getValue());
    }
}
