/*
 * Holds the reply to agreeing to terms without updating the token: agreement time and token
 * strings in ResultSet, code and messages in NXToyResult. Constructors chain down to the
 * three-argument one, which passes the AgreeTermsWithoutUpdateToyToken tag and builds result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public  class NXPAgreeTermsWithoutUpdateToyTokenResult extends NXToyResult {

    public ResultSet result;

    public NXPAgreeTermsWithoutUpdateToyTokenResult()
    {
        this(0, "", "");
    }

    public NXPAgreeTermsWithoutUpdateToyTokenResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPAgreeTermsWithoutUpdateToyTokenResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.AgreeTermsWithoutUpdateToyToken.getValue());

        // Created here so result is non-null right after construction.
        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String agreeAt;  // 동의 일시
        public String npToken;  // Token
    }
}
