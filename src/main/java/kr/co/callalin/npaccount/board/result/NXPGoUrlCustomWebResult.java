package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of loading a URL in the custom web view. Tagged GoCustomWebUrl.
 */
public class NXPGoUrlCustomWebResult extends NXToyResult {
    public NXPGoUrlCustomWebResult() {
        // Always code 0 with empty messages; only the tag tells it apart from others.
        super(0, "", "", NXToyRequestTag.GoCustomWebUrl.getValue());
    }
}
