/*
 * Outcome of the ArenaVerifyCodeForSignUp request. The two shorter constructors delegate to the
 * three-argument one with empty-string defaults, plus the success code when none is given, and it
 * alone passes the tag up to NXToyResult.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPVerifyArenaAccountForSignUpResult extends NXToyResult {

    /**
     * Initialized to an empty ResultSet, which adds no fields.
     */
    public ResultSet result = new ResultSet();

    public NXPVerifyArenaAccountForSignUpResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPVerifyArenaAccountForSignUpResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    public NXPVerifyArenaAccountForSignUpResult(int errorCode, String errorText, String errorHelp) {

        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaVerifyCodeForSignUp.getValue());
    }

    public class ResultSet extends NXClassInfo {

    }
}
