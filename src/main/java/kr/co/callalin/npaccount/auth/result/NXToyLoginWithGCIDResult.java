/*
 * Holds the response of logging in with a GCID under the LoginWithGCID tag, with fields for npSN,
 * npToken, npaCode, memType, withdrawExpiresIn and term agreements. The constructors chain to the
 * three-argument form, defaulting code to 0 and strings to empty.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLoginWithGCIDResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        public long npSN;
        public String npToken;
        public String npaCode;
        /**
         * memType starts at -1 rather than 0, so -1 shows it was never filled, unlike
         * withdrawExpiresIn, which defaults to 0.
         */
        public int memType = -1;
        public int withdrawExpiresIn;
        public List<NXToyTerm> termsAgree;
    }

    public NXToyLoginWithGCIDResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyLoginWithGCIDResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyLoginWithGCIDResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.LoginWithGCID.getValue()
        );

        result = new ResultSet();
    }
}
