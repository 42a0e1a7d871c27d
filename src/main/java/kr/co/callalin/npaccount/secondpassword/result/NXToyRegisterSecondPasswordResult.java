/*
 * Holds the response to the register request. Each constructor chains down to the three-argument
 * form, which hands NXToyResult the error code, message, path and the RegisterSecondPassword tag
 * value. The only returned field is authStatus in the nested result object.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyRegisterSecondPasswordResult extends NXToyResult {

    public NXToyRegisterSecondPasswordResult.ResultSet result = new NXToyRegisterSecondPasswordResult.ResultSet();

    /**
     * With no arguments, this yields error code 0 and an empty message and path.
     */
    public NXToyRegisterSecondPasswordResult(){
        this(0, "");
    }

    public NXToyRegisterSecondPasswordResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToyRegisterSecondPasswordResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path, NXToyRequestTag.RegisterSecondPassword.getValue());
    }


    public class ResultSet extends NXClassInfo {
        public int authStatus;


    }
}
