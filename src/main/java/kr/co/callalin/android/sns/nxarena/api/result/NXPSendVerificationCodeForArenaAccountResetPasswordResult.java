/*
 * Holds the reply to the request tagged ArenaSendVerificationCodeForResetPassword. The no-argument
 * and two-argument constructors both call the three-argument one, filling missing values with the
 * success code and empty strings, and only that one calls NXToyResult with the tag.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPSendVerificationCodeForArenaAccountResetPasswordResult extends NXToyResult {

    /**
     * Starts as an empty ResultSet rather than null.
     */
    public ResultSet result = new ResultSet();

    public NXPSendVerificationCodeForArenaAccountResetPasswordResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSendVerificationCodeForArenaAccountResetPasswordResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    public NXPSendVerificationCodeForArenaAccountResetPasswordResult(int errorCode, String errorText, String errorHelp) {

        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaSendVerificationCodeForResetPassword.getValue());
    }

    public class ResultSet extends NXClassInfo {
    }
}
