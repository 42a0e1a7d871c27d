/*
 * Carries an authentication reply: the inherited code and messages plus a ResultSet with the auth
 * type and user name.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Auth result class
 */
public class NXAuthResult extends NXToyResult {

    public ResultSet result;

    public NXAuthResult() {
        this(0, "", "");
    }

    /**
     * Calls the two-argument super constructor directly rather than chaining, so no error message
     * is passed to NXToyResult; result is still created.
     */
    public NXAuthResult(int code, String message) {
        super(code, message);

        result = new ResultSet();
    }

    public NXAuthResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage);

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public int type; // Authentication type
        public String name; // User name
    }
}
