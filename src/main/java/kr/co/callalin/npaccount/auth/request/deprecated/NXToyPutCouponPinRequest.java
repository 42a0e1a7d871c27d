/*
 * Builds a POST request to the put-coupon-pin path whose body has a single cpPin field, and names
 * NXToyPutCouponResult, which holds a coupon token and coupon info, as the response type.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPutCouponResult;

public class NXToyPutCouponPinRequest extends NXToyBoltRequest {

    public NXToyPutCouponPinRequest(String cpPin) {
        // The credential is fetched from the session manager singleton at construction, and NPSN
        // is used for both crypto type arguments.
        super(
                NXToySessionManager.getInstance().getAuthRequestCredential()
                , NXToyCryptoType.NPSN
                , NXToyCryptoType.NPSN
        );
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/putCouponPin.nx");

        HashMap<String, Object> messageMap = new HashMap<String, Object>();
        // The pin string goes in unchanged; no trimming or format check is done here.
        messageMap.put("cpPin", cpPin);
        super.setMessageBody(messageMap);

        super.setResultClass(NXToyPutCouponResult.class);
    }
}
