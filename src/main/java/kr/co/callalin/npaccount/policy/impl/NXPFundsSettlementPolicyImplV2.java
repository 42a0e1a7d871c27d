/*
 * Implements the funds-settlement policy, which the code identifies as type 3. getPolicy reads the
 * shared policy list from NXPPolicyManager and reports the type-3 entry with its status normalized
 * to 0, 1 or 2. putPolicy sends the device's mobile country and network codes with a birth value
 * and reports the subscription state as the policy status. Both report an
 * NXToyFundsSettlementPolicyResult through the listener, and both stop without reporting when the
 * listener is null.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.List;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.auth.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy {
    @Override
    public void getPolicy(Context context, final NPListener listener) {
        ToyLog.d("FundsSettlementPolicy V2(Get)");

        NXPPolicyManager.getInstance().getPolicyListV2(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("FundsSettlementPolicy V2(Get) : result - " + result.toString());

                // A fresh result that starts as success with a placeholder type-3 policy. The
                // error branch copies the list's error fields onto it, and the empty-list branch
                // returns it as is.
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = new NXToyFundsSettlementPolicyResult(0, "", "");
                fundsSettlementPolicyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                fundsSettlementPolicyResult.result.policy = new NXPPolicy();
                fundsSettlementPolicyResult.result.policy.setType(3);
                
                if (listener == null) {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : listener is null");
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : error return result - " + fundsSettlementPolicyResult);

                    fundsSettlementPolicyResult.errorCode = result.errorCode;
                    fundsSettlementPolicyResult.errorText = result.errorText;
                    fundsSettlementPolicyResult.errorDetail = result.errorDetail;

                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                NXToyGetPolicyListResult policyListResult = (NXToyGetPolicyListResult) result;

                List<NXPPolicy> policyList = policyListResult.result.policyList;
                // A null or empty list is not an error: the placeholder is returned as success and
                // skips the status normalization below.
                if (policyList == null || policyList.isEmpty()) {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : policy is null");
                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                boolean isExist = false;
                for (NXPPolicy policy : policyList) {
                    if (policy.getType() == 3) {
                        fundsSettlementPolicyResult.result.policy = policy;

                        isExist = true;
                        break;
                    }
                }

                // Status mapping, traced: a found type-3 policy with status 1 reports 1, and one
                // with any other status, say 0, reports 2. A list with no type-3 entry reports 0
                // on the placeholder. When a policy is found, setStatus writes into the policy
                // object taken from the list.
                int policyStatus = 0;
                if (isExist) {
                    policyStatus = fundsSettlementPolicyResult.result.policy.getStatus() == 1 ? 1 : 2;
                }

                fundsSettlementPolicyResult.result.policy.setStatus(policyStatus);
                ToyLog.d("FundsSettlementPolicy V2(Get) : return result - " + fundsSettlementPolicyResult);
                
                listener.onResult(fundsSettlementPolicyResult);
            }
        });
    }

    @Override
    public void putPolicy(Context context, String birth, final NPListener listener) {
        ToyLog.d("FundsSettlementPolicy V2(Put)");

        // Either code may be null, which maps to 0 rather than failing.
        String mcc = NXTelephonyUtil.getMcc(context);
        String mnc = NXTelephonyUtil.getMnc(context);

        int mccValue = 0;
        int mncValue = 0;

        // If either parse throws, both values end at 0. A failing mcc leaves mnc unparsed at its
        // initial 0, and a failing mnc leaves mcc parsed but the catch resets it. For example, mcc
        // "450" with mnc "x" sends 0 and 0.
        try {
            mccValue = (mcc == null) ? 0 : Integer.parseInt(mcc);
            mncValue = (mnc == null) ? 0 : Integer.parseInt(mnc);
        } catch (Exception e) {
            // an unparsable code falls back to 0
            mccValue = 0;
        }

        // The request constructor takes mnc before mcc.
        NXToyPutFundsSettlementPolicyRequest request = new NXToyPutFundsSettlementPolicyRequest(mncValue, mccValue, birth);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("FundsSettlementPolicy V2(Put) : result - " + result.toString());

                // The cast reuses the response object, so result and fundsSettlementPolicyResult
                // are the same instance, and the tag and placeholder apply to both.
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = (NXToyFundsSettlementPolicyResult) result;
                fundsSettlementPolicyResult.requestTag = NXToyRequestTag.PutFundsSettlementPolicy.getValue();

                fundsSettlementPolicyResult.result.policy = new NXPPolicy();
                fundsSettlementPolicyResult.result.policy.setType(3);
                
                if (listener == null) {
                    ToyLog.d("FundsSettlementPolicy V2(Put) : listener is null");
                    return;
                }

                // Both names refer to one object, so the listener receives the response's own
                // error fields together with the tag and the placeholder type-3 policy set above.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : error return Result - " + fundsSettlementPolicyResult);

                    fundsSettlementPolicyResult.errorCode = result.errorCode;
                    fundsSettlementPolicyResult.errorText = result.errorText;
                    fundsSettlementPolicyResult.errorDetail = result.errorDetail;
                    listener.onResult(result);
                    return;
                }

                ToyLog.d("FundsSettlementPolicy V2(Put) : return result - " + fundsSettlementPolicyResult);
                // On success the response's isSubscription value becomes the placeholder policy's
                // status.
                fundsSettlementPolicyResult.result.policy.setStatus(fundsSettlementPolicyResult.result.isSubscription);

                listener.onResult(fundsSettlementPolicyResult);
            }
        });
    }
}
