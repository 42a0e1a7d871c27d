/*
 * Holds a user-recovery response: the inherited error code, text and detail, plus an inner
 * ResultSet of account fields that are filled in after construction.
 */
package kr.co.callalin.npaccount.auth.result.deprecated;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyRecoverUserWithGcidResult extends NXToyResult {

    /**
     * Created eagerly so callers can assign its fields without a null check.
     */
    public ResultSet result = new ResultSet();

    /**
     * Defaults to error code 0 with empty text and detail.
     */
    public NXToyRecoverUserWithGcidResult() {
        this(0,"","");
    }

    public NXToyRecoverUserWithGcidResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyRecoverUserWithGcidResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public class ResultSet extends NXClassInfo {
        public String npaCode;
        public String npToken;
        public int memType;
        public long npSN;
        public List<NXToyTerm> termsAgree;
    }
}
