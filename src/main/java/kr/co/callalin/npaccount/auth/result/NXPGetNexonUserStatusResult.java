/*
 * A status-only result with no payload of its own: every constructor ends in the three-argument
 * one, which hands the GetNexonUserStatus tag value to the superclass along with the code and
 * texts.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the Nexon user status request.
 */
public class NXPGetNexonUserStatusResult extends NXToyResult {
    public NXPGetNexonUserStatusResult() {
        this(0, "", "");
    }

    public NXPGetNexonUserStatusResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXPGetNexonUserStatusResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetNexonUserStatus.getValue());
    }
}
