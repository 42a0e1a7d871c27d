/*
 * Holds the response to the second-password info request. Every constructor ends in the
 * three-argument form, which passes the error code, message, path and the GetSecondPasswordInfo
 * tag value to NXToyResult. The nested result object carries the status, the two flags, the email
 * and the terms.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

public class NXToyGetSecondPasswordInfoResult extends NXToyResult {

    /**
     * ResultSet is a non-static inner class, so each instance is bound to this outer result. Java
     * assigns the field only after the NXToyResult constructor returns.
     */
    public NXToyGetSecondPasswordInfoResult.ResultSet result = new NXToyGetSecondPasswordInfoResult.ResultSet();

    /**
     * The chain is () to (0, "") to (0, "", ""), so the defaults are error code 0 with an empty
     * message and path.
     */
    public NXToyGetSecondPasswordInfoResult(){
        this(0, "");
    }

    public NXToyGetSecondPasswordInfoResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToyGetSecondPasswordInfoResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path, NXToyRequestTag.GetSecondPasswordInfo.getValue());
    }


    /**
     * Until filled, these fields keep the Java defaults: 0 for the ints and null for email and
     * terms.
     */
    public class ResultSet extends NXClassInfo {
        public int authStatus;
        public int isRequired;
        public int isReleased;

        public String email;
        public NXToyTerm terms;

    }
}
