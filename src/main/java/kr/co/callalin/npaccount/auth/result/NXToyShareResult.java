/*
 * Keeps the chosen app's number in a nested ResultSet made with the object; the constructors chain
 * with empty-string defaults and pass no request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of a share: the app the content was shared with.
 */
public class NXToyShareResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Defaults to 0 until set.
         */
        public int shareAppNo;
    }

    public NXToyShareResult() {
        this(0, "", "");
    }

    public NXToyShareResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyShareResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
