/*
 * Carries only the superclass code and texts; each constructor chains to the three-argument one,
 * which passes the Logout tag value to the superclass.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the service logout request.
 */
public class NXToyLogoutSVCResult extends NXToyResult {
    public NXToyLogoutSVCResult() {
        this(0, "", "");
    }

    public NXToyLogoutSVCResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyLogoutSVCResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.Logout.getValue());
    }
}
