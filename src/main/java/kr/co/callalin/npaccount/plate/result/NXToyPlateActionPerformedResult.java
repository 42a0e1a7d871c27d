package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What an item of the settings plate did. result carries the item's meta (as JSON text) or the
 * clicked link's meta; it stays empty for items that have none.
 */
public class NXToyPlateActionPerformedResult extends NXToyResult {
    /**
     * Starts as "" rather than null, so items without meta give an empty string.
     */
    public String result = "";

    public NXToyPlateActionPerformedResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
