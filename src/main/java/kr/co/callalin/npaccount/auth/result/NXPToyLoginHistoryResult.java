/*
 * Wraps the login history rows in a nested ResultSet created with the object; the constructors
 * chain to the three-argument one, which passes no request tag to the superclass.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;

/**
 * Login history result: the rows of the user's login history.
 */
public class NXPToyLoginHistoryResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Not initialized, so it stays null until something fills it; check for null before
         * iterating.
         */
        public List<NXPToyLoginHistory> histories;
    }

    public NXPToyLoginHistoryResult() {
        this(0, "", "");
    }

    public NXPToyLoginHistoryResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXPToyLoginHistoryResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
