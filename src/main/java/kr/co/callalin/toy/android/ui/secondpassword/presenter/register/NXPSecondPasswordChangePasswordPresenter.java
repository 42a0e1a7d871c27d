/*
 * Presents the register screen for changing an existing second password, with the email fixed and
 * the terms section hidden and pre-agreed. Submitting checks that both password entries match and
 * asks the user to confirm in a dialog. It then sends only the new password to the manager. Server
 * results become a field error, a message box with the server text, or a success notice whose
 * confirmation reports a Registered status and closes the screen. Cancelling asks first and then
 * reports a Reset status.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.register;

import android.app.Activity;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordRegisterContract;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordChangePasswordPresenter extends NXPSecondPasswordRegisterPresenter {

    public NXPSecondPasswordChangePasswordPresenter (Activity activity) {
        super(activity);
    }

    @Override
    public void onCancel() {
        // The result is built before the prompt is shown, but only the positive choice uses it. It
        // carries the set-cancelled code and the cancel text in both message fields.
        NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_VERIFY_SET_CANCELLED.getCode(), localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel), localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel));
        secondPasswordResult.result.authStatus = NXPSecondPasswordState.Reset.getValue();
        showMessageBox(localeManager.getString(R.string.npres_second_password_register_cancel_msg), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishListener.onCancel(secondPasswordResult);
                registerView.onDismiss();
            }
        }, new View.OnClickListener() {
            // This listener does nothing but is not null, so the prompt gets a negative button. A
            // back press then runs this listener instead of the cancel, which leaves the screen
            // open.
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onRegisterSecondPassword(final String emailId, final String password, String confirmPassword) {
        // There is no email check here because setView makes the email field read-only. On a
        // mismatch, the view already shows the password error.
        if (isInvalidPassword(password, confirmPassword))
            return;

        showConfirmMessage(emailId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondPasswordManager.setSecondPassword(password, new NPListener() {
                    @Override
                    public void onResult(NXToyResult nxToyResult) {
                        // Email and password server errors go to their own fields and keep the
                        // screen open. Any other code that is not success shows the server's error
                        // text in a plain message box.
                        if (nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INVLIAD_EMAIL.getCode()) {
                            registerView.setEmailInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_register_view_error_msg_email_invaild));
                        } else if (nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INVALID_PASSWORD.getCode()) {
                            registerView.setPasswordInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_register_view_error_msg_password_invalid));
                        } else if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            showMessageBox(nxToyResult.errorText, null, null);
                        } else {
                            // This notice has no negative listener, so backing out of it runs the
                            // positive listener and success is still reported.
                            showMessageBox(localeManager.getString(R.string.npres_second_password_register_successed_change_password_confirm_message), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    NXToySecondPasswordResult resetResult = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                                    resetResult.result.authStatus = NXPSecondPasswordState.Registered.getValue();
                                    NXPSecondPasswordChangePasswordPresenter.this.onSuccess(resetResult);
                                }
                            }, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setView(NXPSecondPasswordRegisterContract.View registerView) {
        super.setView(registerView);
        this.registerView.setTitle(localeManager.getString(R.string.npres_second_password_register_view_change_password_title_text));
        // The email is fixed. The terms layout is hidden and its agreement set to true, so nothing
        // needs accepting on this screen.
        this.registerView.setEmailTextEditable(false);
        this.registerView.setTermsLayoutVisibility(View.GONE);
        this.registerView.setTermsAgreementStatus(true);
    }
}
