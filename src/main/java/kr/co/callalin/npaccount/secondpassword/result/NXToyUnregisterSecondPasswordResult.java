/*
 * Holds the response to the unregister request. Each constructor ends in the three-argument form,
 * which passes the error code, message, path and the UnregisterSecondPassword tag value to
 * NXToyResult. The nested result object holds only authStatus.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyUnregisterSecondPasswordResult extends NXToyResult {

    /**
     * Java fills this field after the NXToyResult constructor has run, so it is null while that
     * constructor executes.
     */
    public NXToyUnregisterSecondPasswordResult.ResultSet result = new NXToyUnregisterSecondPasswordResult.ResultSet();

    public NXToyUnregisterSecondPasswordResult(){
        this(0, "");
    }

    public NXToyUnregisterSecondPasswordResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToyUnregisterSecondPasswordResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path, NXToyRequestTag.UnregisterSecondPassword.getValue());
    }


    public class ResultSet extends NXClassInfo {
        public int authStatus;


    }
}
