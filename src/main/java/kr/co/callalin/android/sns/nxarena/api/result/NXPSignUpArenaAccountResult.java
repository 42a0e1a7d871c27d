/*
 * Result for the ArenaSignUp request: a tagged NXToyResult whose constructors default to the
 * success code and empty text and help, all passing through the three-argument form.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPSignUpArenaAccountResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPSignUpArenaAccountResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSignUpArenaAccountResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    public NXPSignUpArenaAccountResult(int errorCode, String errorText, String errorHelp) {

        // The tag is fixed here, so every instance reports ArenaSignUp whatever error it carries.
        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaSignUp.getValue());
    }

    public class ResultSet extends NXClassInfo {

    }
}
