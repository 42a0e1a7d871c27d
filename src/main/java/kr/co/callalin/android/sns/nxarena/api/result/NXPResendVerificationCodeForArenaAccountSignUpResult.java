/*
 * Carries the outcome of the request tagged ArenaResendVerificationCodeForSignUp. All three
 * constructors end in the three-argument one, which hands the code, text, help and that tag to
 * NXToyResult; the no-argument form starts as a success with empty text and help, and the
 * two-argument form leaves help empty.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPResendVerificationCodeForArenaAccountSignUpResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPResendVerificationCodeForArenaAccountSignUpResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPResendVerificationCodeForArenaAccountSignUpResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    public NXPResendVerificationCodeForArenaAccountSignUpResult(int errorCode, String errorText, String errorHelp) {

        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaResendVerificationCodeForSignUp.getValue());
    }

    public class ResultSet extends NXClassInfo {
    }
}
