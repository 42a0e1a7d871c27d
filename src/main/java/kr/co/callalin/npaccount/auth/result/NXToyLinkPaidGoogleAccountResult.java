/*
 * Carries only the superclass code and texts; each constructor chains into the three-argument one,
 * which passes the LinkPaidGoogleAccount tag value to the superclass.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of linking a paid Google account.
 */
public class NXToyLinkPaidGoogleAccountResult extends NXToyResult {
    public NXToyLinkPaidGoogleAccountResult() {
        this(0, "", "");
    }

    public NXToyLinkPaidGoogleAccountResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyLinkPaidGoogleAccountResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.LinkPaidGoogleAccount.getValue());
    }
}
