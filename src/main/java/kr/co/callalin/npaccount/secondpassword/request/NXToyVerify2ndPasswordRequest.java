/*
 * Builds a POST request to /sdk/verify2ndPassword.nx that sends the entered pin, and pairs it with
 * NXToyVerifySecondPasswordResult, whose result also carries remainedCount. The credential comes
 * from the session singleton at construction.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyVerifySecondPasswordResult;

public class NXToyVerify2ndPasswordRequest extends NXToyBoltRequest {

    /**
     * 2차 비밀번호를 검증하자
     * @param pinNumber pin number
     */
    public NXToyVerify2ndPasswordRequest(String pinNumber){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/verify2ndPassword.nx");

        HashMap<String, Object> dic = new HashMap();
        // The pin goes under the same password key that the set request uses. It is passed through
        // without any check, and null stays a null entry.
        dic.put("password",pinNumber);
        super.setMessageBody(dic);


        super.setResultClass(NXToyVerifySecondPasswordResult.class);
    }
}
