/*
 * Holds the reply to an email-registration check as an int isRegistered in ResultSet. Constructors
 * chain to the three-argument one, which passes the CheckEmailAccountRegistered tag and creates
 * result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyCheckEmailAccountRegisteredResult extends NXToyResult {

    public ResultSet result;

    public NXToyCheckEmailAccountRegisteredResult() {
        this(0, "", "");
    }

    public NXToyCheckEmailAccountRegisteredResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyCheckEmailAccountRegisteredResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.CheckEmailAccountRegistered.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * An int rather than a boolean, and 0 until set.
         */
        public int isRegistered; //이메일 계정의 등록 여부
    }
}
