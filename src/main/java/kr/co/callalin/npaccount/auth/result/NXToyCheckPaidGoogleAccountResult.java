/*
 * Carries only the superclass code and texts; every constructor chains into the three-argument
 * one, which also passes the CheckPaidGoogleAccount tag value to the superclass.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of checking a paid Google account.
 */
public class NXToyCheckPaidGoogleAccountResult extends NXToyResult {
    public NXToyCheckPaidGoogleAccountResult() {
        this(0, "", "");
    }

    public NXToyCheckPaidGoogleAccountResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyCheckPaidGoogleAccountResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.CheckPaidGoogleAccount.getValue());
    }
}
