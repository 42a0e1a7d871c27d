/*
 * Holds the response of linking a GCID to an NPSN under the LinkGCIDToNPSN tag; the result set has
 * npSN, npToken, gcid and a list of term agreements. The shorter constructors chain to the
 * three-argument one, with 0 and empty-string defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLinkGCIDToNPSNResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        public long npSN;
        public String npToken;
        public String gcid;
        /**
         * The list stays null until filled; nothing here creates it, so readers must handle null.
         */
        public List<NXToyTerm> termsAgree;

        ResultSet() {}
    }

    public NXToyLinkGCIDToNPSNResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyLinkGCIDToNPSNResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyLinkGCIDToNPSNResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.LinkGCIDToNPSN.getValue()
        );

        result = new ResultSet();
    }
}
