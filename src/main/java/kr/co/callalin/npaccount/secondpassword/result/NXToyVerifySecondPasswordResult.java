/*
 * Holds the response to the verify request. The constructors chain to the three-argument one,
 * which passes the VerifySecondPassword tag value to NXToyResult. Unlike the other single-field
 * results, the nested object here also carries remainedCount next to authStatus.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyVerifySecondPasswordResult extends NXToyResult {

    public NXToyVerifySecondPasswordResult.ResultSet result = new NXToyVerifySecondPasswordResult.ResultSet();

    /**
     * The defaults are error code 0 with an empty message and path.
     */
    public NXToyVerifySecondPasswordResult(){
        this(0, "");
    }

    public NXToyVerifySecondPasswordResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToyVerifySecondPasswordResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path, NXToyRequestTag.VerifySecondPassword.getValue());
    }


    public class ResultSet extends NXClassInfo {
        public int authStatus;
        /**
         * This is 0 until filled, the same default as authStatus.
         */
        public int remainedCount;

    }
}
