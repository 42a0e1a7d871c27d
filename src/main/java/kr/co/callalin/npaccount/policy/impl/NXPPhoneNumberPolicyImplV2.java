/*
 * Implements the phone-number policy, which the code identifies as type 1. hasPolicy reads the
 * shared policy list from NXPPolicyManager and picks the first type-1 entry. getPolicy depends on
 * it: it stops on an error or a missing policy and otherwise posts the get-phone-number-policy
 * request. putPolicy and deletePolicy each post one request for the given number and attach a
 * placeholder type-1 policy. Each path logs through ToyLog, and the listener is optional and is
 * checked before each report.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.auth.request.NXToyDeletePhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyImplV2 implements NXPPhoneNumberPolicy {

    @Override
    public void getPolicy(final Context context, final String phoneNumber, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Get)");

        hasPolicy(context, new NPListener() {
            @Override
            public void onResult(final NXToyResult policyResult) {
                ToyLog.d("PhoneNumberPolicy V2(Get) : has policy result - " + policyResult.toString());

                // The cast holds because hasPolicy reports an NXToyPhoneNumberPolicyResult on both
                // of its paths.
                final NXToyPhoneNumberPolicyResult hasPhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) policyResult;
                // A failed list lookup is passed on as is; hasPolicy has already given it a
                // placeholder type-1 policy and the list's error fields.
                if (hasPhoneNumberPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("PhoneNumberPolicy V2(Get) : error return result(has policy request) - " + hasPhoneNumberPolicyResult);

                    if (listener != null) {
                        listener.onResult(hasPhoneNumberPolicyResult);
                    }
                    return;
                }

                NXPPolicy policy = hasPhoneNumberPolicyResult.result.policy;
                // A list with no type-1 entry also ends here, so the dedicated request is sent
                // only when a policy exists. This check runs before any listener check, so with a
                // null listener the request below is still posted.
                if (policy == null) {
                    ToyLog.d("PhoneNumberPolicy V2(Get) : no exist policy - " + hasPhoneNumberPolicyResult);
                    if (listener != null) {
                        listener.onResult(hasPhoneNumberPolicyResult);
                    }
                    return;
                }

                NXToyGetPhoneNumberPolicyRequest getPhoneNumberPolicyRequest = new NXToyGetPhoneNumberPolicyRequest();
                NXToyRequestPostman.getInstance().postRequest(getPhoneNumberPolicyRequest, new NXToyRequestListener() {

                    @Override
                    public void onComplete(NXToyResult result) {

                        if (listener == null) {
                            ToyLog.d("PhoneNumberPolicy V2(Get) : listener is null");
                            return;
                        }

                        ToyLog.d("PhoneNumberPolicy V2(Get) : result - " + result);

                        // The response is tagged GetPhoneNumberPolicy whatever its error code, and
                        // that code is passed on as received.
                        NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;
                        phoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPhoneNumberPolicy.getValue();

                        phoneNumberPolicyResult.result.policy = new NXPPolicy();
                        phoneNumberPolicyResult.result.policy.setType(1);
                        // The policy reported is the one hasPolicy found, replacing the type-1
                        // placeholder assigned just before it; it is non-null here because of the
                        // earlier check.
                        phoneNumberPolicyResult.result.policy = hasPhoneNumberPolicyResult.result.policy;
                        
                        ToyLog.d("PhoneNumberPolicy V2(Get) : return result - " + phoneNumberPolicyResult);
                        listener.onResult(phoneNumberPolicyResult);
                    }
                });

            }
        });
    }

    @Override
    public void hasPolicy(Context context, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Has)");

        NXPPolicyManager.getInstance().getPolicyListV2(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("PhoneNumberPolicy V2(Has) : result - " + result.toString());

                NXToyGetPolicyListResult policyListResult = (NXToyGetPolicyListResult) result;
                // The result starts as success with empty error text; the error branch overwrites
                // these fields from the list result.
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");

                phoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPhoneNumberPolicy.getValue();

                // The result is built before this check and simply dropped when there is no
                // listener.
                if (listener == null) {
                    ToyLog.d("PhoneNumberPolicy V2(Has) : listener is null");
                    return;
                }

                // On failure a placeholder type-1 policy is attached so the caller sees a non-null
                // policy. getPolicy stops on the error code before reading it.
                if (policyListResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("PhoneNumberPolicy V2(Has) : error return result - " + policyListResult);

                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;

                    phoneNumberPolicyResult.result.policy = new NXPPolicy();
                    phoneNumberPolicyResult.result.policy.setType(1);

                    listener.onResult(phoneNumberPolicyResult);
                    return;
                }

                // The first type-1 entry wins. With none, policy stays as
                // NXToyPhoneNumberPolicyResult's constructor left it, and getPolicy treats a null
                // there as no policy.
                for (NXPPolicy policy : policyListResult.result.policyList) {
                    if (policy.getType() == 1) {
                        phoneNumberPolicyResult.result.policy = policy;
                        break;
                    }
                }

                ToyLog.d("PhoneNumberPolicy V2(Has) : return result - " + phoneNumberPolicyResult);
                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Delete)");

        // The phone number is handed to the request as given, with no format check here.
        NXToyDeletePhoneNumberPolicyRequest request = new NXToyDeletePhoneNumberPolicyRequest(phoneNumber);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("PhoneNumberPolicy V2(Delete) : result - " + result);

                // With no listener the response is left untouched; otherwise it is tagged and its
                // policy is replaced by a placeholder that carries only type 1.
                if (listener == null) {
                    ToyLog.d("PhoneNumberPolicy V2(Delete) : listener is null");
                    return;
                }

                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.DeletePhoneNumberPolicy.getValue();

                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(1);

                ToyLog.d("PhoneNumberPolicy V2 : return result - " + phoneNumberPolicyResult);
                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    @Override
    public void putPolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Put)");

        NXToyPutPhoneNumberPolicyRequest request = new NXToyPutPhoneNumberPolicyRequest(phoneNumber);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("PhoneNumberPolicy V2(Put) : result - " + result);
                // Same order as deletePolicy: the listener check comes first, then the
                // PutPhoneNumberPolicy tag and a type-1 placeholder policy are set on the
                // response, whose error fields pass through unchanged.
                if (listener == null) {
                    ToyLog.d("PhoneNumberPolicy V2(Put) : listener is null");
                    return;
                }

                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.PutPhoneNumberPolicy.getValue();

                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(1);

                ToyLog.d("PhoneNumberPolicy V2(Put) : return result - " + phoneNumberPolicyResult);
                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }
}
