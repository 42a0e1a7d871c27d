/*
 * Holds the response to NXToyValidatePolicyRequest under the ValidatePolicy tag; its result set
 * carries one int code. The shorter constructors chain to the three-argument form, with 0 and
 * empty-string defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyValidatePolicyResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        /**
         * This code lives in the nested result set and is separate from the code passed to the
         * outer constructor, which goes to the base class.
         */
        public int code;
    }

    public NXToyValidatePolicyResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyValidatePolicyResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyValidatePolicyResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.ValidatePolicy.getValue()
        );

        result = new ResultSet();
    }
}
