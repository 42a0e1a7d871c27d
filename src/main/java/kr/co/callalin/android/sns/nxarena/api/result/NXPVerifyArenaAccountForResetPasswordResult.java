/*
 * Result for requests tagged ArenaVerifyCodeForResetPassword. The three constructors share one
 * path into NXToyResult, and omitted values become the success code or empty strings, so a
 * no-argument instance already reads as a success.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPVerifyArenaAccountForResetPasswordResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPVerifyArenaAccountForResetPasswordResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPVerifyArenaAccountForResetPasswordResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    public NXPVerifyArenaAccountForResetPasswordResult(int errorCode, String errorText, String errorHelp) {

        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaVerifyCodeForResetPassword.getValue());
    }

    /**
     * Declares nothing, leaving the reply with just the inherited fields.
     */
    public class ResultSet extends NXClassInfo {

    }
}
