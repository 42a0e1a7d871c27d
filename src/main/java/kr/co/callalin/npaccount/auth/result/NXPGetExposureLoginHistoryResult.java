/*
 * Holds the login history exposure setting in a nested ResultSet built with the object; both
 * shorter constructors supply empty strings and reach the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Login history exposure setting; above zero means shown.
 */
public class NXPGetExposureLoginHistoryResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Starts at 0, which by the class rule means not shown.
         */
        public int exposure;
    }

    public NXPGetExposureLoginHistoryResult() {
        this(0, "", "");
    }

    public NXPGetExposureLoginHistoryResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXPGetExposureLoginHistoryResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
