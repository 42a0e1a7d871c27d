/*
 * Result for requests tagged ArenaSendResetPasswordForSUser; the constructors chain down to one
 * super call that records that tag with the error code, text and help, and the no-argument one
 * starts at the success code.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPSendResetPasswordForSUserResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPSendResetPasswordForSUserResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSendResetPasswordForSUserResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    public NXPSendResetPasswordForSUserResult(int errorCode, String errorText, String errorHelp) {

        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaSendResetPasswordForSUser.getValue());
    }

    /**
     * Has no members of its own.
     */
    public class ResultSet extends NXClassInfo {

    }
}
