/*
 * Carries out terms requests for NXPTermsManager. The network calls each post one request through
 * NXToyRequestPostman and answer through the given listener, skipping a null listener. show only
 * sets up and opens NXPTermsDialog. On success, agree sets the phone-number flag for the session
 * credential's guid. On success, agreeTermsWithoutUpdateToyToken writes the submitted terms and
 * the returned npToken into the session before the listener hears the result.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.platform.auth.NXPUpdatedUser;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV2 implements NXPTerms {
    /**
     * Sets the stored phone-number flag to true under the guid of the session's auth request
     * credential.
     */
    private void resetPhoneNumberFlag(){
        String authGuid = NXToySessionManager.getInstance().getAuthRequestCredential().getGuid();
        NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(authGuid, true);
    }

    @Override
    public void agree(Activity activity, final List<NXToyTerm> termsList, final NXPAgreeTermsListener nxpAgreeTermsListener) {
        NXToyAgreeTermsRequest nxCoreAgreeTermsRequest = new NXToyAgreeTermsRequest(termsList);
        NXToyRequestPostman.getInstance().postRequest(nxCoreAgreeTermsRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                NXToyAgreeTermResult result = (NXToyAgreeTermResult)nxToyResult;

                // The flag is touched only when the server reports success; the listener hears
                // every result either way.
                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                    resetPhoneNumberFlag();
                }


                if(nxpAgreeTermsListener != null){
                    nxpAgreeTermsListener.onResult(result);
                }
            }
        });
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(final List<NXToyTerm> termsList, final NPListener npListener) {
        NXPAgreeTermsWithoutUpdateToyTokenRequest request = new NXPAgreeTermsWithoutUpdateToyTokenRequest(termsList);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // The session is updated before the listener runs, so a listener that reads the
                // session sees the agreed terms and new npToken. On failure the session is left
                // unchanged.
                if(nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXPAgreeTermsWithoutUpdateToyTokenResult nxpAgreeTermsWithoutUpdateToyTokenResult = (NXPAgreeTermsWithoutUpdateToyTokenResult)nxToyResult;
                    // The login terms stored are the list that was sent, not a list returned by
                    // the server.
                    NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                            .setLoginTermsList(termsList)
                            .setNpToken(nxpAgreeTermsWithoutUpdateToyTokenResult.result.npToken)
                            .build());
                }

                if (npListener != null) {
                    npListener.onResult(nxToyResult);
                }
            }
        });
    }

    @Override
    public void getTermsList(final NPListener npListener) {
        // Asks for the terms list with the fixed argument "app" and forwards the result as is,
        // without touching the session.
        NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app");
        NXToyRequestPostman.getInstance().postRequest(request, nxToyResult -> {
            if (npListener != null) {
                npListener.onResult(nxToyResult);
            }
        });
    }

    @Override
    public void show(Activity activity, List<NXToyTerm> termList, boolean didCheckAllTerms, NPListener npListener, NXPUpdateNpTokenCallback updateNpTokenCallback) {
        // didCheckAllTerms is fixed when the dialog is built, while the terms, result listener and
        // token callback are set afterwards; showDialog comes last.
        NXPTermsDialog termsDialog = NXPTermsDialog.newInstance(activity, didCheckAllTerms);
        termsDialog.setAgreeTermsList(termList);
        termsDialog.setResultListener(npListener);
        termsDialog.setUpdateNpTokenCallback(updateNpTokenCallback);
        termsDialog.showDialog(activity, "NXPTermsDialog");
    }
}
