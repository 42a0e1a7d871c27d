/*
 * Builds a POST request that registers funds settlement policy data. It sends the mobile country
 * and network codes as integers and a birth date string as body fields with NPSN crypto, and maps
 * the reply to the funds settlement policy result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {
    public NXToyPutFundsSettlementPolicyRequest(int mcc, int mnc, String birth) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/putFundsSettlementPolicy.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // mcc and mnc go in as boxed integers, so leading zeros are not kept; for example, an mnc
        // written as 05 arrives as 5.
        bodyArguments.put("mcc", mcc);
        bodyArguments.put("mnc", mnc);
        bodyArguments.put("birth", birth);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyFundsSettlementPolicyResult.class);
    }
}
