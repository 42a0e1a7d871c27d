/*
 * Reads and updates the purchase-limit policy through NXPPolicyManager and answers each caller
 * with an NXToyFundsSettlementPolicyResult whose policy always has type 3. getPolicy fetches the
 * "purchase" policy list and turns entry codes into a status. putPolicy sends a birthday to
 * validatePolicy under code 2502 and turns the returned code into isSubscription and the policy
 * status. Both answer only inside the manager's callback, copy the server's error code, text and
 * detail on failure, and send nothing when the caller's listener is null.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 해당 클래스는 결제 한도 조회를 위한 클래스 입니다.
 */
public class NXPFundsSettlementPolicyImplV1 implements NXPFundsSettlementPolicy {

    /**
     * Used as the map key under which putPolicy passes the birthday to validatePolicy, so the key
     * string is this pattern itself.
     */
    public static final String KEY_BIRTH_DATE_TYPE = "yyyyMM";

    /**
     * Nothing is returned here; the result reaches the caller only through listener, from inside
     * the manager's callback.
     */
    @Override
    public void getPolicy(Context applicationContext, final NPListener listener) {

        ToyLog.d("FundsSettlementPolicy V1(Get)");

        NXPPolicyManager.getInstance().getPolicyListV1(applicationContext, "purchase", new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {

                ToyLog.d("FundsSettlementPolicy V1(Get) : result - " + nxToyResult.toString());

                // The default result and its type-3 placeholder policy are built before any check,
                // so the error path and the empty-list path still hand back a policy object.
                NXToyFundsSettlementPolicyResult result = new NXToyFundsSettlementPolicyResult(0, "", "");

                result.requestTag = NXToyRequestTag.GetPolicy.getValue();
                result.result.policy = new NXPPolicy();
                result.result.policy.setType(3);

                // With no listener the response is only logged and dropped.
                if(listener == null) {
                    ToyLog.d("FundsSettlementPolicy V1(Get) : listener is null");
                    return;
                }

                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    ToyLog.d("FundsSettlementPolicy V1(Get) : error return result - " + result.toString());

                    // Error fields come from the server result, and the placeholder policy gets no
                    // status on this path.
                    result.errorCode = nxToyResult.errorCode;
                    result.errorText = nxToyResult.errorText;
                    result.errorDetail = nxToyResult.errorDetail;
                    listener.onResult(result);
                    return;
                }

                // On success the manager's result is assumed to be an NXToyPolicyResult; any other
                // subtype would throw ClassCastException here.
                NXToyPolicyResult policyResult = (NXToyPolicyResult) nxToyResult;
                List<NXToyPolicy> policy = policyResult.result.policy;

                // A null or empty list is not treated as an error: the caller gets the success
                // result with the untouched placeholder policy.
                if (policy == null || policy.isEmpty()) {
                    ToyLog.d("FundsSettlementPolicy V1(Get) : policy is null");
                    listener.onResult(result);
                    return;
                }

                // Each entry replaces result.result.policy with a new NXPPolicy, so only the last
                // entry's terms and status reach the listener. Each new policy is given type 3.
                for(NXToyPolicy nxToyPolicy : policy) {
                    int type = nxToyPolicy.code;

                    NXPPolicy nxpPolicy = new NXPPolicy();
                    nxpPolicy.setType(3);
                    nxpPolicy.setTermsList(nxToyPolicy.terms);
                    result.result.policy = nxpPolicy;

                    // Codes 2502 or 2503 give status 2, 2504 gives 1, and any other code gives 0;
                    // for example, entries with codes 2504 then 2599 end with status 0 because the
                    // later entry wins.
                    switch (type) {
                        case 2502:
                        case 2503:
                            nxpPolicy.setStatus(2);
                            break;
                        case 2504:
                            nxpPolicy.setStatus(1);
                            break;
                        default:
                            nxpPolicy.setStatus(0);
                            break;
                    }
                }

                ToyLog.d("FundsSettlementPolicy V1(Get) : return result - " + result.toString());

                listener.onResult(result);
            }
        });

    }

    /**
     * Sends the birthday under code 2502 and reports the resulting subscription state, again only
     * through listener.
     */
    @Override
    public void putPolicy(Context applicationContext, String birthday, final NPListener listener) {

        ToyLog.d("FundsSettlementPolicy V1(Put)");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_BIRTH_DATE_TYPE, birthday);

        NXPPolicyManager.getInstance().validatePolicy(2502, parameter, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                ToyLog.d("FundsSettlementPolicy V1(Put) : result - " + nxToyResult.toString());

                NXToyFundsSettlementPolicyResult result = new NXToyFundsSettlementPolicyResult(0, "", "");

                result.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                result.result.policy = new NXPPolicy();
                result.result.policy.setType(3);

                if(listener == null) {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : listener is null");
                    return;
                }

                if(nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : error return Result - " + result.toString());
                    result.errorCode = nxToyResult.errorCode;
                    result.errorText = nxToyResult.errorText;
                    result.errorDetail = nxToyResult.errorDetail;
                    listener.onResult(result);
                    return;
                }

                // Success is assumed to carry an NXToyValidatePolicyResult, and only its code is
                // read.
                NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult) nxToyResult;

                int type = validateResult.result.code;

                // 2504 sets isSubscription to 1 and 2503 sets it to 2; any other code, including
                // 2502, leaves isSubscription as the result was created.
                if(type == 2504) {
                    result.result.isSubscription = 1;
                } else if(type == 2503) {
                    result.result.isSubscription = 2;
                }

                ToyLog.d("FundsSettlementPolicy V1(Put) : return result - " + result.toString());

                // Status mirrors isSubscription, so a 2504 reply gives status 1; it is set after
                // the log line above, so that log shows the policy before its status.
                result.result.policy.setStatus(result.result.isSubscription);
                listener.onResult(result);
            }
        });
    }
}
