/*
 * Holds the reply to a login validation: identifiers such as guid, memberId and serial numbers in
 * ResultSet. The two shorter constructors end in the three-argument one, which uses the
 * LoginWithNX tag, while the four-argument one takes any tag value from the caller.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPValidateNXLoginResult extends NXToyResult {

    public ResultSet result;

    public NXPValidateNXLoginResult()
    {
        this(0, "", "");
    }

    public NXPValidateNXLoginResult(int code, String message)
    {
        this(code, message, "");
    }

    /**
     * Lets the same result type report under another request tag.
     */
    public NXPValidateNXLoginResult(int code, String message, String errorMessage, int toyTag)
    {
        super(code, message, errorMessage, toyTag);

        result = new ResultSet();
    }

    public NXPValidateNXLoginResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.LoginWithNX.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String guid;
        public String memberId;
        public String memSNUuid;
        public long nexonSN;
        public String nexonSNString;
        public int memberType;
        public long npSN;
    }
}
