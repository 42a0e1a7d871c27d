/*
 * Has no payload beyond the superclass code and texts; the shorter constructors default the
 * missing texts to empty strings, and none of them passes a request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of unlinking a membership id from the npsn.
 */
public class NXToyUnlinkMemIDtoNPSNResult extends NXToyResult {
    public NXToyUnlinkMemIDtoNPSNResult() {
        this(0, "", "");
    }

    public NXToyUnlinkMemIDtoNPSNResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyUnlinkMemIDtoNPSNResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
