/*
 * Implements the email policy on top of the shared policy list. hasPolicy fetches the list through
 * NXPPolicyManager and picks the type-2 entry, and getPolicy calls hasPolicy first and only then
 * issues the dedicated get-email-policy request. putPolicy and deletePolicy each post one request
 * for the given email. Every callback reports an NXToyEmailPolicyResult with a request tag set for
 * the operation, and the listener is optional throughout. All work is asynchronous, so results
 * arrive through the listener and never as return values.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.request.NXToyDeleteEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPEmailPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPEmailPolicyImplV2 implements NXPEmailPolicy {
    @Override
    public void getPolicy(@NonNull final Context context, @Nullable final NPListener listener) {
        hasPolicy(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                final NXToyEmailPolicyResult policyResult = (NXToyEmailPolicyResult) result;
                // A failed list lookup or a missing type-2 policy ends here, and the hasPolicy
                // result is passed on unchanged. The second request is sent only when a policy
                // exists.
                if (policyResult.errorCode != NXToyErrorCode.SUCCESS.getCode() || policyResult.result.policy == null) {
                    if (listener != null) {
                        listener.onResult(policyResult);
                    }
                } else {
                    NXToyGetEmailPolicyRequest request = new NXToyGetEmailPolicyRequest();
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {
                            NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
                            emailPolicyResult.requestTag = NXToyRequestTag.GetEmailPolicy.getValue();

                            // The policy from the list lookup replaces whatever the second
                            // response carried, while the response's own error code and fields are
                            // left as they came back. setType(2) sets the same type the loop in
                            // hasPolicy already matched.
                            emailPolicyResult.result.policy = policyResult.result.policy;
                            emailPolicyResult.result.policy.setType(2);

                            if (listener != null) {
                                listener.onResult(emailPolicyResult);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void hasPolicy(@NonNull final Context context, @Nullable final NPListener listener) {
        NXPPolicyManager.getInstance().getPolicyListV2(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXToyGetPolicyListResult getPolicyListResult = (NXToyGetPolicyListResult) result;
                // The error fields are copied from the list result at construction, so on both
                // paths the listener sees the outcome of the list lookup.
                NXToyEmailPolicyResult emailPolicyResult = new NXToyEmailPolicyResult(getPolicyListResult.errorCode, getPolicyListResult.errorText, getPolicyListResult.errorDetail);
                emailPolicyResult.requestTag = NXToyRequestTag.GetEmailPolicy.getValue();

                // On failure a placeholder type-2 policy is attached so callers get a non-null
                // policy of the right type.
                if (getPolicyListResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    emailPolicyResult.result.policy = new NXPPolicy();
                    emailPolicyResult.result.policy.setType(2);
                    if (listener != null) {
                        listener.onResult(emailPolicyResult);
                    }

                    return;
                }

                // Takes the first type-2 entry. With none, policy keeps whatever
                // NXToyEmailPolicyResult's constructor left there, and getPolicy treats a null
                // there as no policy.
                for (NXPPolicy policy : getPolicyListResult.result.policyList) {
                    if (policy.getType() == 2) {
                        emailPolicyResult.result.policy = policy;
                        break;
                    }
                }

                if (listener != null) {
                    listener.onResult(emailPolicyResult);
                }
            }
        });
    }

    @Override
    public void deletePolicy(final String email, @Nullable final NPListener listener) {
        NXToyDeleteEmailPolicyRequest request = new NXToyDeleteEmailPolicyRequest(email);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                final NXToyEmailPolicyResult policyResult;

                policyResult = (NXToyEmailPolicyResult) result;
                policyResult.requestTag = NXToyRequestTag.DeleteEmailPolicy.getValue();

                // Any policy in the response is replaced by a fresh type-2 placeholder after
                // tagging. This happens before the listener check, so the result is changed even
                // when there is no listener.
                policyResult.result.policy = new NXPPolicy();
                policyResult.result.policy.setType(2);

                if (listener != null) {
                    listener.onResult(policyResult);
                }
            }
        });
    }

    @Override
    public void putPolicy(final String email,  @Nullable final NPListener listener) {
        NXToyPutEmailPolicyRequest request = new NXToyPutEmailPolicyRequest(email);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                final NXToyEmailPolicyResult policyResult;

                policyResult = (NXToyEmailPolicyResult) result;
                policyResult.requestTag = NXToyRequestTag.PutEmailPolicy.getValue();

                // Same shaping as deletePolicy, tagged PutEmailPolicy; the placeholder policy has
                // only its type set.
                policyResult.result.policy = new NXPPolicy();
                policyResult.result.policy.setType(2);

                if (listener != null) {
                    listener.onResult(policyResult);
                }
            }
        });
    }
}
