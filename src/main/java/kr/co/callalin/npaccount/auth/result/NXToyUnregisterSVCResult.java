/*
 * Carries only the superclass code and texts; each constructor ends in the three-argument one,
 * which passes the UnregisterSVC tag value to the superclass.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of leaving the service.
 */
public class NXToyUnregisterSVCResult extends NXToyResult {
    public NXToyUnregisterSVCResult() {
        this(0, "", "");
    }

    public NXToyUnregisterSVCResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyUnregisterSVCResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.UnregisterSVC.getValue());
    }
}
