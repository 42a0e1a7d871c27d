/*
 * Holds the response to the send-registered-email request. Each constructor funnels into the
 * three-argument one, which passes the error code, message, path and the
 * SendSecondPasswordRegisteredEmail tag value to NXToyResult. The single returned field,
 * authStatus, sits in the nested result object.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToySendSecondPasswordRegisteredEmailResult extends NXToyResult {

    public NXToySendSecondPasswordRegisteredEmailResult.ResultSet result = new NXToySendSecondPasswordRegisteredEmailResult.ResultSet();

    /**
     * This gives defaults of error code 0, an empty message and an empty path.
     */
    public NXToySendSecondPasswordRegisteredEmailResult(){
        this(0, "");
    }

    public NXToySendSecondPasswordRegisteredEmailResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToySendSecondPasswordRegisteredEmailResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path, NXToyRequestTag.SendSecondPasswordRegisteredEmail.getValue());
    }


    /**
     * ResultSet is non-static, so it can only be created through an outer instance, as the field
     * initializer above does.
     */
    public class ResultSet extends NXClassInfo {
        public int authStatus;


    }
}
