/*
 * Wraps the reply to the ArenaSendEmailForUnprotectNUser request as an NXToyResult tagged with
 * that request.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPSendEmailForUnprotectNUserResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPSendEmailForUnprotectNUserResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSendEmailForUnprotectNUserResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    /**
     * Only this constructor reaches the superclass; the other two delegate here, using the success
     * code and empty strings for whatever they omit.
     */
    public NXPSendEmailForUnprotectNUserResult(int errorCode, String errorText, String errorHelp) {

        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaSendEmailForUnprotectNUser.getValue());
    }

    /**
     * Empty, so a reply exposes only the inherited fields.
     */
    public class ResultSet extends NXClassInfo {

    }
}
