package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of closing the custom web view. Tagged CloseCustomWeb.
 */
public class NXCloseCustomWebResult extends NXToyResult {
    public NXCloseCustomWebResult() {
        // Always code 0 with empty messages; only the tag tells it apart.
        super(0, "", "", NXToyRequestTag.CloseCustomWeb.getValue());
    }
}
