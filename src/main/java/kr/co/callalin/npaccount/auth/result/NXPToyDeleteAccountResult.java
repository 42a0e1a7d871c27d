/*
 * Holds the reply to an account deletion, with a csUrl string in ResultSet. Default and
 * two-argument constructors pass empty strings into the three-argument one, which calls the super
 * constructor and creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPToyDeleteAccountResult extends NXToyResult {

    public ResultSet result;

    public NXPToyDeleteAccountResult()
    {
        this(0, "", "");
    }

    public NXPToyDeleteAccountResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPToyDeleteAccountResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage);

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String csUrl;
    }
}
