/*
 * Fills the shared pending screen for a registration awaiting email confirmation and replaces two
 * behaviours of the base: resend sends the registration email, and the cancel outcome depends on
 * whether the second password is required. Failure, success and the help center come from the base
 * presenter.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordRegisterPendingPresenter extends NXPSecondPasswordPendingPresenter {

    public NXPSecondPasswordRegisterPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        // super.setView must come first, because it assigns pendingView.
        super.setView(view);
        pendingView.setTitle(localeManager.getString(R.string.npres_second_password_pending_view_title_text_register));
        pendingView.setTopDescription(localeManager.getString(R.string.npres_second_password_pending_view_top_description_register));
        // The email is shown unmasked here, unlike on the locked screen.
        pendingView.setEmailId(getEmailId());

        String resendString = localeManager.getString(R.string.npres_second_password_pending_view_resend_link_text);

        String resendTimeString;
        // The valid-time text depends on isRequired: the day text when it is required, the hour
        // text otherwise. The chosen text then fills the description template.
        if(secondPasswordManager.isRequired()){
            resendTimeString = localeManager.getString(R.string.npres_second_password_pending_view_email_valid_time_day_text);
        }else{
            resendTimeString = localeManager.getString(R.string.npres_second_password_pending_view_email_valid_time_hour_text);
        }

        String resendRegisteredEmailDescription = String.format(localeManager.getString(R.string.npres_second_password_pending_view_resend_description), resendTimeString);

        pendingView.setResendRegisteredEmailDescription(resendRegisteredEmailDescription, resendString);

        pendingView.setResendText(localeManager.getString(R.string.npres_second_password_pending_view_resend_link_text));


    }

    @Override
    public void onResendEmail() {
        // Same message handling as the base resend, but the request sends the registration email
        // instead of resetting the password.
        secondPasswordManager.sendSecondPasswordRegisteredEmail(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                String message = localeManager.getString(R.string.npres_second_password_pending_view_resend_success_text);

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    message = localeManager.getString(R.string.npres_second_password_error_message_register_resend_mail_fail);
                }

                showMessageBox(message, null, null);
            }
        });
    }

    @Override
    public void onCancel() {
        // 사용자가 취소 버튼을 눌렀을 경우

        if (secondPasswordManager.isRequired()) {
            // When the second password is required, cancelling is reported as a cancel with
            // PROCESSING_CANCELLED. Otherwise it is reported as a success with the SUCCESS code
            // and empty messages. Both results carry authStatus Processing, and through the view
            // handler either outcome ends the flow.
            NXToySecondPasswordResult cancelResult = new NXToySecondPasswordResult(
                    NXToyErrorCode.SECOND_PASSWORD_VERIFY_PROCESSING_CANCELLED.getCode(),
                    localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel),
                    localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel)
            );
            cancelResult.result.authStatus = NXPSecondPasswordState.Processing.getValue();

            finishListener.onCancel(cancelResult);
        } else {

            NXToySecondPasswordResult successResult = new NXToySecondPasswordResult(
                    NXToyErrorCode.SUCCESS.getCode(),
                    "",
                    ""
            );
            successResult.result.authStatus = NXPSecondPasswordState.Processing.getValue();

            finishListener.onSuccess(successResult);

        }
        // The view is dismissed in both branches, after the listener has been notified.
        pendingView.onDismiss();
    }
}
