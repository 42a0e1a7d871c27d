/*
 * Holds the response of the get-client-ID call, tagged with the GetClientID request tag and
 * exposing one client_id string. The shorter constructors chain to the three-argument one, with 0
 * and empty-string defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyClientIDResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        public String client_id;
    }

    public NXToyClientIDResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyClientIDResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyClientIDResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.GetClientID.getValue()
        );

        // This is assigned in the only constructor that calls super, so result is non-null on
        // every constructor path.
        result = new ResultSet();
    }
}
