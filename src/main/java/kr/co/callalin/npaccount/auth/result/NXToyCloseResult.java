package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Handed to a close listener when a screen closes: which screen it was, with the usual error
 * fields.
 */
public class NXToyCloseResult extends NXToyResult {
    /**
     * Neither constructor sets this. It stays null unless assigned after construction.
     */
    public String screenName;

    public NXToyCloseResult() {
        super();
    }

    public NXToyCloseResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}
