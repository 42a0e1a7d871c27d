/*
 * Holds the response of the is-new-GCID call under the IsNewGCID tag; its result set carries a
 * single npSN long. Through constructor chaining, omitted arguments default to 0 and empty
 * strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyIsNewGCIDResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        /**
         * As a primitive long, it reads 0 rather than null until set.
         */
        public long npSN;

        ResultSet() {}
    }

    public NXToyIsNewGCIDResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyIsNewGCIDResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyIsNewGCIDResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.IsNewGCID.getValue()
        );

        result = new ResultSet();
    }
}
