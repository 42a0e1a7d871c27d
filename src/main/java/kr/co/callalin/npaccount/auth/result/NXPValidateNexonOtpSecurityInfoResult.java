/*
 * Holds the reply to an OTP check, with a toySecurityToken string in ResultSet. Constructors chain
 * to the three-argument one, which passes the OtpAuthentication tag to NXToyResult and creates
 * result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPValidateNexonOtpSecurityInfoResult extends NXToyResult {

    public ResultSet result;

    public NXPValidateNexonOtpSecurityInfoResult()
    {
        this(0, "", "");
    }

    public NXPValidateNexonOtpSecurityInfoResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPValidateNexonOtpSecurityInfoResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.OtpAuthentication.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Null until the reply sets it.
         */
        public String toySecurityToken;
    }
}
