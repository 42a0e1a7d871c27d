/*
 * Holds the response to the reset request. The constructors chain () to (0, "") to (0, "", ""),
 * and the last one passes the ResetSecondPassword tag value to NXToyResult. The nested result
 * object exposes authStatus, which is 0 until set.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyResetSecondPasswordResult extends NXToyResult {

    /**
     * This inner-class instance is created once per result and is bound to it.
     */
    public NXToyResetSecondPasswordResult.ResultSet result = new NXToyResetSecondPasswordResult.ResultSet();

    public NXToyResetSecondPasswordResult(){
        this(0, "");
    }

    public NXToyResetSecondPasswordResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToyResetSecondPasswordResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path, NXToyRequestTag.ResetSecondPassword.getValue());
    }


    public class ResultSet extends NXClassInfo {
        public int authStatus;


    }
}
