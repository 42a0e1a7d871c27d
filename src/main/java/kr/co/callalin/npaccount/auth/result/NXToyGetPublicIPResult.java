/*
 * Result for the GetPublicIP request, carrying one ip string in a nested ResultSet. The
 * constructors chain down to the three-argument form with empty defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetPublicIPResult extends NXToyResult {
    // result
    public class ResultSet {
        /**
         * Unlike its siblings, this ResultSet does not extend NXClassInfo. Its ip field has
         * package-private access, so only code in this package can read it directly, and it stays
         * null until assigned.
         */
        String ip = null;
    }

    public ResultSet result = new ResultSet();

    // 생성자
    public NXToyGetPublicIPResult() {
        this(0, "", "");
    }

    public NXToyGetPublicIPResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyGetPublicIPResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetPublicIP.getValue());
    }
}
