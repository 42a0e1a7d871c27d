/*
 * Holds a push status reply. The nested set has an integer pushStatus alongside the status string
 * and creation time used by the on and off results.
 */
package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyPushStatusResult extends NXToyResult {
    /**
     * Initialised at construction, so the nested set is non-null before any fields are filled.
     */
    public NXToyPushStatusResult.ResultSet result = new NXToyPushStatusResult.ResultSet();
    public class ResultSet extends NXClassInfo {
        /**
         * An int, unlike the string status field below it.
         */
        public int pushStatus;
        public String status;
        public String createdAt;
    }

    public NXToyPushStatusResult() {
        // Delegates with code 0 and empty message and subCode.
        this(0, "", "");
    }
    public NXToyPushStatusResult(int code, String message) {
        this(code, message, "");
    }
    public NXToyPushStatusResult(int code, String message, String subCode) {
        // Passes the OffPush request tag value to the base result.
        super(code, message, subCode, NXToyRequestTag.OffPush.getValue());
    }
}
