/*
 * Holds the response of the create-MG-token-for-gcid call under the CreateMGTokenForGcid tag, with
 * a result set carrying one mgToken string. Both shorter constructors delegate to the
 * three-argument one, defaulting code to 0 and message and JSON to empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyCreateMGTokenForGcidResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        public String mgToken;

        /**
         * The constructor is package-private, so code outside this package cannot create a
         * ResultSet directly; the outer class fills result itself.
         */
        ResultSet() {}
    }

    public NXToyCreateMGTokenForGcidResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyCreateMGTokenForGcidResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyCreateMGTokenForGcidResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.CreateMGTokenForGcid.getValue()
        );

        result = new ResultSet();
    }
}
