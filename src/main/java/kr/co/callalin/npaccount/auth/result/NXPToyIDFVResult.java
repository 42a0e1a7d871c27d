/*
 * Carries an idfv string in ResultSet next to the inherited code and messages; every constructor
 * reaches the three-argument one, which creates result, so it is non-null after construction.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPToyIDFVResult extends NXToyResult {

    public ResultSet result;

    public NXPToyIDFVResult() {
        this(0, "", "");
    }

    public NXPToyIDFVResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPToyIDFVResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage);

        result = new ResultSet();
    }


    public class ResultSet extends NXClassInfo {
        public String idfv;
    }
}
