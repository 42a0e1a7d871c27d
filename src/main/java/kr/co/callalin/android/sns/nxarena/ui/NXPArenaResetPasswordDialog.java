/*
 * Collects a verification code and a new password entered twice, checks them locally, then posts
 * one of two verification requests, chosen by the mode stored in the arguments; another button
 * asks for the code to be sent again. newInstance packs the theme, mode and email into the
 * arguments, and createView reads them back and wires each button. The request callbacks either
 * show the server's error on a field or in an alert, or report success to the listener and
 * dismiss. Every exit goes through invokeResult, which drops the listener after its first call, so
 * one dialog reports at most one result.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendVerificationCodeForArenaAccountResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyArenaAccountForResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaResetPasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaResetPasswordDialog extends NPDialogBase {
    public static final String TAG = "NXPArenaResetPasswordDialog";

    /**
     * Argument key for the mode: 1 selects the reactivation title and the unprotect request, and
     * any other value selects the plain reset path.
     */
    private static final String KEY_PROTECT_MODE = "mode";

    private NXPArenaResetPasswordView resetPasswordView;
    /**
     * Receives at most one outcome, because invokeResult clears it after the first delivery.
     */
    private NPAuthListener resultListener;

    public NXPArenaResetPasswordDialog(){}

    /**
     * Calls the listener and then nulls it, so later calls, such as a back press after success, do
     * nothing. With no listener set, the result is simply dropped.
     */
    private void invokeResult(int resultCode,String errorText,Bundle bundle){
        if(resultListener != null) {
            resultListener.onResult(resultCode, errorText, bundle);
            resultListener = null;
        }
    }

    /**
     * The email is stored under KEY_EMAIL_ID and is read back and trimmed whenever a code is
     * resent or submitted. The theme entry holds the base class's default theme for the given
     * activity.
     */
    public static NXPArenaResetPasswordDialog newInstance(Activity activity, int mode, String email){
        NXPArenaResetPasswordDialog resetPasswordDialog = new NXPArenaResetPasswordDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putInt(KEY_PROTECT_MODE, mode);
        args.putString("KEY_EMAIL_ID", email);
        resetPasswordDialog.setArguments(args);

        return resetPasswordDialog;
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    /**
     * Ignored while a request is in progress. Otherwise it reports 90203 with an empty bundle,
     * which differs from the 90201 sent on back, so a caller can tell a close from a cancel.
     */
    private void onPressCloseButton(){

        if(this.isShowingProgressDialog()){
            return;
        }

        invokeResult(90203,"user close", new Bundle());
        dismiss();

    }

    /**
     * Asks the server to send a new code to the stored email in the current locale. The reply is
     * always shown in an alert: the server's error text on failure, or the localized success
     * message. The code field is cleared in both cases, so a stale code cannot be resubmitted.
     */
    private void resendVerificationCode(String emailId){

        showProgressDialog();

        NXPSendVerificationCodeForArenaAccountResetPasswordRequest request = new NXPSendVerificationCodeForArenaAccountResetPasswordRequest(emailId, NXToyCommonPreferenceController.getInstance().getLocale());

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                String errorDetail;

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    errorDetail = result.errorText;
                } else {
                    errorDetail = NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_send_verification_code_success);
                }

                resetPasswordView.clearCode();

                //errors or resend word
                NXPArenaUtil.showErrorAlert(getActivity(), errorDetail, result.errorCode);

            }
        });

    }

    /**
     * Posts the code, email and password for the normal reset path. The caller overwrites the
     * password array as soon as this method returns.
     */
    private void sendVerificationCode(String verificationCode, final String id, char[] password){

        showProgressDialog();

        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        NXPVerifyArenaAccountForResetPasswordRequest verifyArenaAccountRequest = new NXPVerifyArenaAccountForResetPasswordRequest(verificationCode, id, password, locale);

        NXToyRequestPostman.getInstance().postRequest(verifyArenaAccountRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                // All three input fields are emptied on every reply, so after any error the user
                // must type the code and both passwords again.
                resetPasswordView.clearCode();
                resetPasswordView.clearPasswordText();
                resetPasswordView.clearConfirmPasswordText();

                // Code errors go under the code field and password-rule errors under the confirm
                // field, with no alert. Any other failure gets an alert. Only SUCCESS reaches the
                // listener.
                if(result.errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode() || result.errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()){
                    resetPasswordView.setVerificationCodeErrorMessage(result.errorText);
                    return;
                }

                if(result.errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode() || result.errorCode == NXToyErrorCode.ARENA_AUTH_PASSWORD_CURRENTLY_IN_USE.getCode()){
                    resetPasswordView.setConfirmPasswordErrorMessage(result.errorText);
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, result.errorCode);
                    return;
                }

                // On success, returns the email so the caller knows which account was handled,
                // then closes this dialog.
                Bundle bundleResult = new Bundle();
                bundleResult.putString("KEY_EMAIL_ID", id);
                invokeResult(result.errorCode, result.errorText, bundleResult);
                dismiss();
            }
        });
    }

    /**
     * Handles replies exactly as sendVerificationCode does, but posts the request used when the
     * mode is 1.
     */
    private void sendVerificationCodeForUnprotectNUser(String code, final String id, char[] password){

        showProgressDialog();

        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        NXPVerifyUnprotectNUserRequest requester = new NXPVerifyUnprotectNUserRequest(code, id, password, locale);

        NXToyRequestPostman.getInstance().postRequest(requester, new NXToyRequestListener(){
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                dismissProgressDialog();

                resetPasswordView.clearCode();
                resetPasswordView.clearPasswordText();
                resetPasswordView.clearConfirmPasswordText();

                if(nxToyResult.errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode() || nxToyResult.errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()){
                    resetPasswordView.setVerificationCodeErrorMessage(nxToyResult.errorText);
                    return;
                }

                if(nxToyResult.errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode() || nxToyResult.errorCode == NXToyErrorCode.ARENA_AUTH_PASSWORD_CURRENTLY_IN_USE.getCode()){
                    resetPasswordView.setConfirmPasswordErrorMessage(nxToyResult.errorText);
                    return;
                }

                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), nxToyResult.errorText, nxToyResult.errorCode);
                    return;
                }

                Bundle bundleResult = new Bundle();
                bundleResult.putString("KEY_EMAIL_ID", id);
                invokeResult(nxToyResult.errorCode, nxToyResult.errorText, bundleResult);
                dismiss();
            }
        });

    }

    @Override
    public View createView() {
        //inflate layout
        resetPasswordView = (NXPArenaResetPasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_reset_password_view, null);

        //set title
        int protectMode = getArguments().getInt(KEY_PROTECT_MODE,0);
        if(protectMode == 1){
            resetPasswordView.setTitle(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reactivation_required_title));
        } else {
            resetPasswordView.setTitle(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reset_password_title));
        }

        //set back button listener
        resetPasswordView.setBackButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        //set close button listener
        resetPasswordView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onPressCloseButton();
            }
        });

        //set reset password button listener
        resetPasswordView.setResetPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {

                // The minimum length of 8 is checked on each field separately before any text is
                // read. For example, a 7-character password stops here, with the message placed
                // under the password field.
                if(resetPasswordView.getPasswordLength() < 8){
                    resetPasswordView.setPasswordErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_pw_length_less_than_eight));
                    return;
                }

                if(resetPasswordView.getConfirmPasswordLength() < 8){
                    resetPasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_pw_length_less_than_eight));
                    return;
                }

                Editable passwordEditable = resetPasswordView.getPasswordTextEditable();
                Editable confirmEditable = resetPasswordView.getConfirmPasswordTextEditable();

                // If either editable is missing, the click is only logged and nothing is sent.
                if(passwordEditable == null || confirmEditable == null){
                    ToyLog.e("EditText is null.");
                    return;
                }

                // Each field is copied into a char array and then cleared immediately, so the
                // plain text does not stay in the view. From here on, both fields are empty
                // whatever happens next.
                char[] password = NXCharUtil.getChars(passwordEditable);
                resetPasswordView.clearPasswordText();
                char[] confirmPassword = NXCharUtil.getChars(confirmEditable);
                resetPasswordView.clearConfirmPasswordText();

                // On a mismatch, both arrays are zeroed before returning, since nothing else will
                // use them.
                if(!NXCharUtil.equals(password, confirmPassword)){
                    resetPasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(view.getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_passwords_do_not_match));
                    Arrays.fill(password,'\0');
                    Arrays.fill(confirmPassword,'\0');
                    return;
                }

                // The code is sent as typed. The email comes from the arguments, trimmed, and is
                // empty if absent.
                String verificationCode = resetPasswordView.getCodeText();
                String emailId = getArguments().getString("KEY_EMAIL_ID","").trim();

                boolean isMoveToIntoUnprotectNUser;

                // The mode is read again here rather than taken from createView, so the chosen
                // request always matches the stored argument.
                int protectMode = getArguments().getInt(KEY_PROTECT_MODE);
                if(protectMode == 1){
                    isMoveToIntoUnprotectNUser = true;
                } else {
                    isMoveToIntoUnprotectNUser = false;
                }

                if(isMoveToIntoUnprotectNUser){
                    //move into unprotect nuser Logic
                    sendVerificationCodeForUnprotectNUser(verificationCode, emailId, password);

                }else{
                    //normal sc code logic
                    sendVerificationCode(verificationCode, emailId, password);

                }

                // Both arrays are overwritten once the request call returns, on either path.
                Arrays.fill(password,'\0');
                Arrays.fill(confirmPassword,'\0');

            }
        });

        //set resend button listener
        resetPasswordView.setResendButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {

                // The resend uses the same stored, trimmed email as the submit path.
                String id = getArguments().getString("KEY_EMAIL_ID","").trim();

                resendVerificationCode(id);


            }
        });

        //set cancel button listener
        resetPasswordView.setCancelButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        // The reset button starts out disabled.
        resetPasswordView.setResetPasswordButtonEnabled(false);


        return resetPasswordView;
    }

    /**
     * Ignored while a request is in progress. Otherwise it reports 90201 before the base class
     * handles the back press.
     */
    @Override
    public void onBackPressed() {

        if(progressDialog.isShowing()){
            return;
        }

        invokeResult(90201,"user cancel", new Bundle());
        super.onBackPressed();
    }
}
