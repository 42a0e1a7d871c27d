package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of showing the custom web view. Tagged ShowCustomWeb.
 */
public class NXShowCustomWebResult extends NXToyResult {
    public NXShowCustomWebResult() {
        // Always code 0 with empty messages; only the tag tells it apart.
        super(0, "", "", NXToyRequestTag.ShowCustomWeb.getValue());
    }
}
