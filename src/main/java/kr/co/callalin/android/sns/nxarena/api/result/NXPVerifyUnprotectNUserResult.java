/*
 * Tagged NXToyResult for the ArenaVerifyUnprotectNUser request. Every constructor reaches the
 * three-argument one, which supplies the tag; callers leaving out the code get the success code,
 * and leaving out text or help get empty strings.
 */
package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPVerifyUnprotectNUserResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPVerifyUnprotectNUserResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPVerifyUnprotectNUserResult(int errorCode, String errorText) {

        this(errorCode, errorText, "");
    }

    public NXPVerifyUnprotectNUserResult(int errorCode, String errorText, String errorHelp) {

        super(errorCode, errorText, errorHelp, NXToyRequestTag.ArenaVerifyUnprotectNUser.getValue());
    }

    /**
     * Holds no data of its own.
     */
    public class ResultSet extends NXClassInfo {
    }
}
