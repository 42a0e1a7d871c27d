/*
 * Holds the response to NXToyPutCouponPinRequest under the PutCouponPin tag, with a coupon token
 * and an NXToyCouponInfo. The shorter constructors chain to the three-argument one, with 0 and
 * empty-string defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyCouponInfo;

public class NXToyPutCouponResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        /**
         * Both fields start null after construction; only the ResultSet wrapper is created.
         */
        public String cpToken;
        public NXToyCouponInfo cpInfo;
    }

    public NXToyPutCouponResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyPutCouponResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyPutCouponResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.PutCouponPin.getValue()
        );

        result = new ResultSet();
    }
}
