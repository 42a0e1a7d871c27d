/*
 * Presents the register screen for a first-time second password. Submitting checks the email
 * format and that both password entries match, asks the user to confirm, then registers the email
 * and password with the manager. Server errors appear on the matching field or in a message box.
 * Success reports a Processing status and closes the screen. Cancelling asks first and, if
 * confirmed, reports an Unregistered status with the register-cancelled code.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.register;

import android.app.Activity;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordRegisterContract;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordGenerationPresenter extends NXPSecondPasswordRegisterPresenter {
    public NXPSecondPasswordGenerationPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onCancel() {
        NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_VERIFY_REGISTER_CANCELLLED.getCode(), localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel), localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel));
        secondPasswordResult.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
        // The empty negative listener keeps a negative button on the prompt. Because
        // showMessageBox routes a cancel to the negative listener first, a back press closes only
        // the prompt.
        showMessageBox(localeManager.getString(R.string.npres_second_password_register_cancel_msg), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishListener.onCancel(secondPasswordResult);
                registerView.onDismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onRegisterSecondPassword(final String emailId, final String password, String confirmPassword) {
        // The email is checked before the passwords, so when both are wrong only the email error
        // appears.
        if (isInvalidEmailId(emailId))
            return;

        if (isInvalidPassword(password, confirmPassword))
            return;

        showConfirmMessage(emailId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration runs only after the user confirms the shown email in the dialog.
                // The dialog's other button closes it without registering.
                secondPasswordManager.registerSecondPassword(emailId, password, new NPListener() {
                    @Override
                    public void onResult(NXToyResult nxToyResult) {
                        if (nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INVLIAD_EMAIL.getCode()) {
                            registerView.setEmailInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_register_view_error_msg_email_invaild));
                        } else if (nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INVALID_PASSWORD.getCode()) {
                            registerView.setPasswordInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_register_view_error_msg_password_invalid));
                        } else if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            showMessageBox(nxToyResult.errorText, null, null);
                        } else {
                            // Success reports Processing rather than Registered and closes at
                            // once, with no extra notice as in the change-password flow.
                            NXToySecondPasswordResult resetResult = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                            resetResult.result.authStatus = NXPSecondPasswordState.Processing.getValue();
                            NXPSecondPasswordGenerationPresenter.this.onSuccess(resetResult);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setView(NXPSecondPasswordRegisterContract.View registerView) {
        super.setView(registerView);
        this.registerView.setTitle(localeManager.getString(R.string.npres_second_password_register_view_title_text));
        NXToyTerm term = secondPasswordManager.getTerms();
        // Terms are shown only when the manager returns one with a termID above zero. Otherwise
        // the section is hidden and agreement is set to true, so it needs no input.
        if (term != null && term.termID > 0) {
            this.registerView.setTermsTitle(term.title);
        } else {
            this.registerView.setTermsLayoutVisibility(View.GONE);
            this.registerView.setTermsAgreementStatus(true);
        }
    }
}
