/*
 * Has no payload beyond the superclass code and texts; the shorter constructors default the
 * missing texts to empty strings, and none of them passes a request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of linking a membership id to the npsn.
 */
public class NXToyLinkMemIDtoNPSNResult extends NXToyResult {
    public NXToyLinkMemIDtoNPSNResult() {
        this(0, "", "");
    }

    public NXToyLinkMemIDtoNPSNResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyLinkMemIDtoNPSNResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
