/*
 * Response model for fetching an ngsm token; it holds the token string in a result set beside the
 * inherited error fields.
 */
package kr.co.callalin.npaccount.security.ngsm.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPGetNgsmTokenResult extends NXToyResult {
    /**
     * Declared as an inner, non-static class, so each ResultSet is bound to an enclosing result
     * instance.
     */
    public class ResultSet extends NXClassInfo {
        public String ngsmToken;
    }

    public ResultSet result = new ResultSet();

    public NXPGetNgsmTokenResult() {
        this(0, "", "");
    }

    public NXPGetNgsmTokenResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPGetNgsmTokenResult(int errorCode, String errorText, String errorDomain) {
        super(errorCode, errorText, errorDomain);
    }
}
