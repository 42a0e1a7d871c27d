/*
 * Handles terms for the first API version. agree separates optional terms from the list and posts
 * the rest as agreements. After a successful agreement it records the optional consent state
 * through the policy manager before reporting back. The other methods fetch the terms list or open
 * the agreement dialog, and the call that agrees without updating the token only logs.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV1 implements NXPTerms {

    /**
     * Changes the caller's list, because optional terms are removed from termsList before the
     * request is sent.
     */
    public void agree(final Activity activity, List<NXToyTerm> termsList, final NXPAgreeTermsListener listener) {
        List<NXToyTerm> opt = new ArrayList<>();

        // -1 marks a term as not optional, and it also means no optional term was found.
        int optionalTermsStateFlag = -1;
        for(NXToyTerm term : termsList) {
            if(term.isOptional != -1) {
                ToyLog.d("optional terms:" + term);
                opt.add(term);
                // When several optional terms exist, the flag keeps the isOptional value of the
                // last one. For example, values of -1, 1 and 0 give a flag of 0, remove two terms
                // and send one.
                optionalTermsStateFlag = term.isOptional;
            }
        }

        if(opt.size() > 0) {
            ToyLog.d("before remove : " + termsList);
            // removeAll drops every element equal to one of the collected terms, so equality here
            // follows NXToyTerm.equals.
            termsList.removeAll(opt);
            ToyLog.d("after remove : " + termsList);
        }

        // Copied into a final local so the anonymous listener below can capture it.
        final int finalOptionalTermsStateFlag = optionalTermsStateFlag;
        NXToyRequestPostman.getInstance().postRequest(new NXToyAgreeTermsRequest(termsList), new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                final NXToyAgreeTermResult agreeTermsResult = (NXToyAgreeTermResult) result;
                // On failure the listener gets the agree result at once, and no consent state is
                // recorded.
                if(agreeTermsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(agreeTermsResult);
                } else {
                    NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

                    // The consent call uses the npToken from the agree result, so it can only run
                    // after a successful agreement.
                    if(finalOptionalTermsStateFlag != -1) {
                        policyManager.setPersonalInformationConsignmentState(activity, agreeTermsResult.result.npToken, finalOptionalTermsStateFlag, new NPListener() {
                            @Override
                            public void onResult(NXToyResult toyResult) {
                                ToyLog.d("setPersonalInformationConsignmentState result:" + toyResult);
                                // The listener gets the agree result, not the consent result,
                                // whatever the consent call returned.
                                listener.onResult(agreeTermsResult);
                            }
                        });
                    } else {
                        listener.onResult(agreeTermsResult);
                    }
                }
            }
        });
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {
        // Only logs; the listener passed in is not invoked.
        ToyLog.d("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
    }

    public void getTermsList(final NPListener listener) {
        // Always requests the list for the "app" argument. The result is forwarded unchanged, or
        // dropped when the listener is null.
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetTermsListRequest("app"), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if(listener != null)
                    listener.onResult(result);
            }
        });
    }

    /**
     * Only the term IDs reach the dialog, in list order. The listener, the token callback and the
     * cancel-confirm flag are attached before the dialog is shown.
     */
    public void show(Activity activity, List<NXToyTerm> term, boolean isCanceledConfirm, NPListener listener, NXPUpdateNpTokenCallback updateNpTokenCallback) {
        ArrayList<Integer> termIdList = new ArrayList<>();

        for(NXToyTerm t : term) {
            termIdList.add(t.termID);
        }

        NXPAgreeTermsDialog nxpAgreeTermsDialog = NXPAgreeTermsDialog.newInstance(activity, termIdList);
        nxpAgreeTermsDialog.setResultListener(listener);
        nxpAgreeTermsDialog.setUpdateNptokenCallback(updateNpTokenCallback);
        nxpAgreeTermsDialog.setIsCancelConfirmFlag(isCanceledConfirm);
        // The same tag string is used by showPreAgreement.
        nxpAgreeTermsDialog.showDialog(activity, "NXPAgreeTermsDialog");
    }

    public void showPreAgreement(Activity activity, NPListener listener) {
        // Passes a null ID list and sets the save-terms-list flag, unlike show, and attaches no
        // token callback.
        NXPAgreeTermsDialog nxpAgreeTermsDialog = NXPAgreeTermsDialog.newInstance(activity, null);
        nxpAgreeTermsDialog.setResultListener(listener);
        nxpAgreeTermsDialog.setSaveTermsListFlag(true);
        nxpAgreeTermsDialog.showDialog(activity, "NXPAgreeTermsDialog");
    }
}
