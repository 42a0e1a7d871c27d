/*
 * Checks, reads, removes and registers the in-game phone-number policy through NXPPolicyManager,
 * answering each caller with an NXToyPhoneNumberPolicyResult. hasPolicy fetches the "terms" policy
 * list and sets isSubscription to 1 when an entry has code 2505 with isTermsAgree 1. getPolicy
 * runs hasPolicy first as a gate and, only if that succeeds, validates code 2505 with method "get"
 * for the given phone number; deletePolicy and putPolicy send the same code with methods "delete"
 * and "put". Each manager callback copies the server's error fields on failure and drops the
 * response when the caller's listener is null.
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

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 해당 클래스는 게임내 전화번호 정책 조회를 위한 클래스 입니다.
 */

public class NXPPhoneNumberPolicyImplV1 implements NXPPhoneNumberPolicy {

    /**
     * Reports whether the phone-number terms were agreed, only through listener. Policies built in
     * the loop below get no setType call, unlike the type-3 placeholder they replace.
     */
    @Override
    public void hasPolicy(Context applicationContext, final NPListener listener) {
        ToyLog.d("hasPolicy().");

        NXPPolicyManager.getInstance().getPolicyListV1(applicationContext, "terms", new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {

                ToyLog.d("Get policy list with V1. result : " + nxToyResult.toString());

                // Built before the listener check so that every path below returns the same
                // object.
                NXToyPhoneNumberPolicyResult result = new NXToyPhoneNumberPolicyResult(0, "", "");
                result.requestTag = NXToyRequestTag.GetPolicy.getValue();
                result.result.policy = new NXPPolicy();
                result.result.policy.setType(3);

                if(listener == null) {
                    ToyLog.d("Get policy list. Listener is null.");
                    return;
                }

                if(nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Get policy list with V1. error return. result : " + result.toString());
                    result.errorCode = nxToyResult.errorCode;
                    result.errorText = nxToyResult.errorText;
                    result.errorDetail = nxToyResult.errorDetail;
                    listener.onResult(result);

                    return;
                }

                // Success is assumed to carry an NXToyPolicyResult; a different subtype would
                // throw ClassCastException.
                NXToyPolicyResult policyResult = (NXToyPolicyResult) nxToyResult;
                List<NXToyPolicy> policy = policyResult.result.policy;

                // A null or empty list still counts as success and is returned with the
                // placeholder policy and no status set.
                if(policy == null || policy.isEmpty()) {
                    ToyLog.d("Get policy list with V1. policy is null");
                    listener.onResult(result);
                    return;
                }

                // Each entry replaces result.result.policy until a match breaks the loop, so the
                // terms come from the first agreed 2505 entry or else from the last entry. For
                // example, entries [2505 not agreed, 2510] report the 2510 entry's terms with
                // isSubscription unchanged.
                for(NXToyPolicy nxToyPolicy : policy) {

                    NXPPolicy nxpPolicy = new NXPPolicy();
                    nxpPolicy.setTermsList(nxToyPolicy.terms);

                    result.result.policy = nxpPolicy;
                    //(*전화번호 정책 동의: 정책 조회 내의 Code가 2505 이면서 isTermsAgree가 1일 때 정책동의를 처리한다.)
                    if(nxToyPolicy.code == 2505
                            && nxToyPolicy.isTermsAgree == 1) {

                        result.result.isSubscription = 1;
                        break;
                    }
                }

                ToyLog.d("Get policy list with V1. result : " + result.toString());

                // Status copies isSubscription: 1 after a match, otherwise the value the result
                // was created with.
                result.result.policy.setStatus(result.result.isSubscription);
                listener.onResult(result);
            }
        });
    }

    /**
     * hasPolicy serves only as a gate here: its error code decides whether to go on, and its
     * isSubscription and policy are discarded.
     */
    @Override
    public void getPolicy(Context applicationContext, final String phoneNumber, final NPListener listener) {
        ToyLog.d("Get policy list with V1.");

        hasPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // hasPolicy only builds NXToyPhoneNumberPolicyResult objects, which is why the
                // cast below holds. The listener passed to it is never null, so hasPolicy does not
                // drop its answer.
                ToyLog.d("Get policy list with V1. policyResult : " + nxToyResult.toString());
                //만일 정책 조회에 실패했다면 오류 반환.
                NXToyPhoneNumberPolicyResult result = (NXToyPhoneNumberPolicyResult) nxToyResult;
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Get policy list with V1. result(has policy request) : " + result.toString());

                    // If the lookup failed and there is no listener, the error is dropped without
                    // notice.
                    if(listener != null) {
                        listener.onResult(result);
                    }
                    return;
                }

                // The phone number is sent as "phone", and "method" picks the get operation on
                // code 2505.
                Map<String,Object> parameter = new HashMap<>();
                parameter.put("phone", phoneNumber);
                parameter.put("method", "get");

                // Nested in the hasPolicy callback, so this request starts only after hasPolicy
                // has reported success.
                NXPPolicyManager.getInstance().validatePolicy(2505, parameter, new NPListener() {
                    @Override
                    public void onResult(NXToyResult nxToyResult) {

                        ToyLog.d("Validate phoneNumber policy. result : " + nxToyResult.toString());

                        // A fresh result replaces the hasPolicy one; its placeholder policy has
                        // type 1, not the type 3 used by hasPolicy.
                        NXToyPhoneNumberPolicyResult result = new NXToyPhoneNumberPolicyResult(0, "", "");

                        result.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                        result.result.policy = new NXPPolicy();
                        result.result.policy.setType(1);

                        if(listener == null) {
                            ToyLog.d("Validate phoneNumber policy. Listener is null.");
                            return;
                        }

                        if(nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                            ToyLog.d("Validate phoneNumber policy. error return. result : " + result.toString());
                            result.errorCode = nxToyResult.errorCode;
                            result.errorText = nxToyResult.errorText;
                            result.errorDetail = nxToyResult.errorDetail;
                            listener.onResult(result);

                            return;
                        }

                        NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult) nxToyResult;

                        int type = validateResult.result.code;

                        // For get, 2501 maps to isSubscription 2 and 2505 maps to 1, so a 2505
                        // reply yields status 1; other codes leave isSubscription unchanged.
                        if(type == 2501) {
                            result.result.isSubscription = 2;
                        } else if (type == 2505) {
                            result.result.isSubscription = 1;
                        }

                        ToyLog.d("Validate phoneNumber policy. return result : " + result.toString());

                        result.result.policy.setStatus(result.result.isSubscription);
                        listener.onResult(result);
                    }
                });

            }
        });
    }

    /**
     * Asks the server to remove the policy for phoneNumber. Unlike getPolicy, it does not run
     * hasPolicy first and needs no Context.
     */
    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("DeletePolicy()");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("phone", phoneNumber);
        parameter.put("method", "delete");

        NXPPolicyManager.getInstance().validatePolicy(2505
                , parameter
                , new NPListener() {
                    @Override
                    public void onResult(NXToyResult nxToyResult) {

                        ToyLog.d("Delete phoneNumber policy. result : " + nxToyResult.toString());

                        NXToyPhoneNumberPolicyResult result = new NXToyPhoneNumberPolicyResult(0, "", "");
                        result.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                        result.result.policy = new NXPPolicy();
                        result.result.policy.setType(1);

                        if(listener == null) {
                            ToyLog.d("Delete phoneNumber policy. listener is null");
                            return;
                        }

                        if(nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            ToyLog.d("Delete phoneNumber policy. error return result : " + result.toString());
                            result.errorCode = nxToyResult.errorCode;
                            result.errorText = nxToyResult.errorText;
                            result.errorDetail = nxToyResult.errorDetail;
                            listener.onResult(result);
                            return;
                        }

                        NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult) nxToyResult;

                        int type = validateResult.result.code;

                        // For delete the mapping is the reverse of getPolicy: 2501 gives 1 and
                        // 2505 gives 2, so a 2505 reply yields status 2.
                        if(type == 2501) {
                            result.result.isSubscription = 1;
                        } else if (type == 2505) {
                            result.result.isSubscription = 2;
                        }

                        ToyLog.d("Delete phoneNumber policy. return result : " + result.toString());

                        result.result.policy.setStatus(result.result.isSubscription);
                        listener.onResult(result);
                    }
                });
    }

    /**
     * Registers the policy for phoneNumber with method "put"; its callback follows deletePolicy's
     * step for step.
     */
    @Override
    public void putPolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("PutPolicy().");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("phone", phoneNumber);
        parameter.put("method", "put");

        NXPPolicyManager.getInstance().validatePolicy(2505
                , parameter
                , new NPListener() {
                    @Override
                    public void onResult(NXToyResult nxToyResult) {

                        ToyLog.d("Validate phoneNumber policy. result : " + nxToyResult.toString());

                        NXToyPhoneNumberPolicyResult result = new NXToyPhoneNumberPolicyResult(0, "", "");
                        result.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                        result.result.policy = new NXPPolicy();
                        result.result.policy.setType(1);

                        if(listener == null) {
                            ToyLog.d("Validate phoneNumber policy. listener is null");
                            return;
                        }

                        if(nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            ToyLog.d("Validate phoneNumber policy. error return result : " + result.toString());
                            result.errorCode = nxToyResult.errorCode;
                            result.errorText = nxToyResult.errorText;
                            result.errorDetail = nxToyResult.errorDetail;
                            listener.onResult(result);
                            return;
                        }

                        NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult) nxToyResult;

                        int type = validateResult.result.code;

                        // Same mapping as deletePolicy: 2501 gives isSubscription 1, 2505 gives 2,
                        // and other codes leave it as created.
                        if(type == 2501) {
                            result.result.isSubscription = 1;
                        } else if (type == 2505) {
                            result.result.isSubscription = 2;
                        }

                        ToyLog.d("Validate phoneNumber policy. return result : " + result.toString());
                        result.result.policy.setStatus(result.result.isSubscription);
                        listener.onResult(result);
                    }
                });
    }

}
