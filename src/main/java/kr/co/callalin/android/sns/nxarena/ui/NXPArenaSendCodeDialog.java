/*
 * First step of the password reset. It validates the entered email, asks the server to send a
 * verification code to it, and on success opens NXPArenaResetPasswordDialog in mode 0 for that
 * email. The reset dialog's outcome is relayed through this dialog's own listener, which, like the
 * reset dialog's, fires at most once. While the reset dialog is open, this dialog keeps its
 * progress indicator showing, which blocks its own close and back handling until a result comes
 * back.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendVerificationCodeForArenaAccountResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaSendCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaSendCodeDialog extends NPDialogBase {
    public static final String TAG = "NXPArenaSendCodeDialog";

    private  NXPArenaSendCodeView sendCodeView;
    private NPAuthListener resultListener;

    public NXPArenaSendCodeDialog(){

    }

    /**
     * Delivers a result once and then forgets the listener, so any later calls are no-ops.
     */
    private void invokeResult(int resultCode,String errorText,Bundle bundle){
        if(resultListener != null) {
            resultListener.onResult(resultCode, errorText, bundle);
            resultListener = null;
        }
    }

    public static NXPArenaSendCodeDialog newInstance(Activity activity){
        NXPArenaSendCodeDialog sendCodeDialog = new NXPArenaSendCodeDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        sendCodeDialog.setArguments(args);

        return sendCodeDialog;
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    /**
     * Close sends 90203, the same code the reset dialog sends on close, so a close there ends up
     * as a close here as well.
     */
    private void onPressCloseButton(){
        if(this.isShowingProgressDialog()){
            return;
        }

        invokeResult(90203,"user close", new Bundle());
        dismiss();
    }

    /**
     * Invalid-format and unavailable-id errors appear under the id field. Other failures get an
     * alert. Only SUCCESS opens the reset step.
     */
    private void sendVerificationCode(final String id){

        showProgressDialog();

        NXPSendVerificationCodeForArenaAccountResetPasswordRequest request = new NXPSendVerificationCodeForArenaAccountResetPasswordRequest(id, NXToyCommonPreferenceController.getInstance().getLocale());

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                //id error
                if(result.errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_ID_FORMAT.getCode() || result.errorCode == NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID.getCode()){
                    sendCodeView.setIdErrorMessage(result.errorText);
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, result.errorCode);
                    return;
                }

                showResetPasswordView(id);
            }
        });

    }

    /**
     * Progress is shown before the reset dialog opens and dismissed in its callback. The dismissal
     * comes first, so the progress checks in onPressCloseButton and onBackPressed below do not
     * skip them.
     */
    private void showResetPasswordView(final String id){

        showProgressDialog();

        NXPArenaResetPasswordDialog resetPasswordDialog = NXPArenaResetPasswordDialog.newInstance(getActivity(), 0, id);
        resetPasswordDialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String errorText, Bundle bundle) {
                dismissProgressDialog();

                // 90204 leaves this dialog open. 90203 closes it and reports a close upward. Any
                // other code that is not SUCCESS also leaves it open for another attempt.
                switch (resultCode){
                    case 90204:
                        return;

                    case 90203:
                        onPressCloseButton();
                        return;

                    default:
                        if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                            return;
                        }
                        break;

                }

                // Forwards success together with the reset dialog's bundle, which carries the
                // email. Because invokeResult has just cleared the listener, the 90204 that
                // onBackPressed then tries to send is dropped.
                invokeResult(resultCode, errorText, bundle);
                onBackPressed();

            }

        });
        resetPasswordDialog.showDialog(getActivity(), NXPArenaResetPasswordDialog.TAG);


    }

    @Override
    public View createView() {
        //inflate layout
        sendCodeView =  (NXPArenaSendCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_send_code_view, null);

        //set back button listener
        sendCodeView.setBackButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        //set close button listener
        sendCodeView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onPressCloseButton();
            }
        });

        //set send code button listener
        sendCodeView.setSendCodeButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {

                // Validity is checked on the raw text, but only the trimmed text is sent.
                if(!NXStringUtil.isValidEmail(sendCodeView.getIdText())){
                    sendCodeView.setIdErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_id));
                    return;
                }

                String id = sendCodeView.getIdText().trim();
                sendVerificationCode(id);

            }
        });

        //set cancel button listener
        sendCodeView.setCancelButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        // The send button starts out disabled.
        sendCodeView.setSendVerificationCodeButtonEnabled(false);


        return sendCodeView;
    }

    /**
     * Ignored while a request is in progress. Otherwise it reports 90204, not the 90201 the reset
     * dialog uses on back.
     */
    @Override
    public void onBackPressed() {
        if(progressDialog.isShowing()){
            return;
        }

        invokeResult(90204, "user cancel", new Bundle());
        super.onBackPressed();
    }
}
