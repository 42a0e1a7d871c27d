/*
 * Holds the response to the set-password request. The constructors chain to the three-argument
 * form, which tags the result with the SetSecondPassword value for NXToyResult. The nested object
 * carries authStatus, which starts at 0.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToySetSecondPasswordResult extends NXToyResult {

    public NXToySetSecondPasswordResult.ResultSet result = new NXToySetSecondPasswordResult.ResultSet();

    /**
     * This chain ends with error code 0 and an empty message and path.
     */
    public NXToySetSecondPasswordResult(){
        this(0, "");
    }

    public NXToySetSecondPasswordResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToySetSecondPasswordResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path, NXToyRequestTag.SetSecondPassword.getValue());
    }


    public class ResultSet extends NXClassInfo {
        public int authStatus;


    }
}
