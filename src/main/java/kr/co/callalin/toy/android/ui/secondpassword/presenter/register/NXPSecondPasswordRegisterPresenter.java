/*
 * Shared base for the register-style second-password screens. It binds a register view and fills
 * its common hints and email. It gives subclasses input checks, a confirm dialog for the chosen
 * email, a generic message box, and success and failure endpoints that notify the action listener
 * and close the view. Subclasses override setView, calling this one first, and handle submission
 * in onRegisterSecondPassword. setView and setActionListener must both run before any path that
 * uses registerView or finishListener.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordRegisterContract;

abstract class NXPSecondPasswordRegisterPresenter implements NXPSecondPasswordRegisterContract.Presenter {
    public Activity activity;
    public NXPSecondPasswordRegisterContract.View registerView;
    public NXPActionListener finishListener;
    public NXPSecondPasswordManager secondPasswordManager;
    public NXToyLocaleManager localeManager;
    /**
     * Captured once in the constructor and never refreshed, so getStatus returns the state at
     * creation time.
     */
    public NXPSecondPasswordState status;

    public NXPSecondPasswordRegisterPresenter(Activity activity) {
        this.activity = activity;
        // The manager and the locale manager are singletons fetched once here. Every shown string
        // comes from localeManager.
        secondPasswordManager = NXPSecondPasswordManager.getInstance();
        status = secondPasswordManager.getStatus();
        localeManager = NXToyLocaleManager.getInstance();
    }

    @Override
    public String getEmailId() {
        // The manager's address comes first and the session's address is the fallback. If both
        // count as null by NXStringUtil.isNull, the result is an empty string, never null.
        String emailId = secondPasswordManager.getEmailId();
        if (NXStringUtil.isNull(emailId)) {
            emailId = NXToySessionManager.getInstance().getSession().getEmailId();
        }

        return NXStringUtil.isNull(emailId) ? "" : emailId;
    }

    @Override
    public NXPSecondPasswordState getStatus() {
        return status;
    }

    /**
     * Returns true and puts the email error on the view when the address fails
     * NXStringUtil.isValidEmail.
     */
    protected boolean isInvalidEmailId(String emailId) {
        if (NXStringUtil.isValidEmail(emailId))
            return false;

        registerView.setEmailInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_register_view_error_msg_email_invaild));
        return true;
    }

    /**
     * Checks only that the two entries are equal. Other password rules come back as the server's
     * invalid-password code, which the subclasses handle.
     */
    protected boolean isInvalidPassword(String password, String confirmPwd) {
        if (password.equals(confirmPwd))
            return false;

        registerView.setPasswordInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_register_view_error_msg_password_invalid));
        return true;
    }

    @Override
    public void onFail(NXToyResult result) {
        finishListener.onFail(result);
        registerView.onDismiss();
    }

    @Override
    public void onSuccess(NXToyResult successResult) {
        finishListener.onSuccess(successResult);
        registerView.onDismiss();
    }

    @Override
    public void setActionListener(NXPActionListener finishListener) {
        this.finishListener = finishListener;
    }

    protected void showConfirmMessage(final String emailId, final View.OnClickListener onConfirmClickListener) {
        // Posted to the UI thread, where Android requires dialogs to be built and shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.nxp_second_password_confirm_register_dialog, null);

                Button confirmButton = dialogView.findViewById(R.id.nxp_second_password_register_confirm_confirm_button);
                Button resetButton = dialogView.findViewById(R.id.nxp_second_password_register_confirm_reset_button);
                TextView titleText = dialogView.findViewById(R.id.nxp_second_password_register_confirm_title_text);
                TextView descriptionText = dialogView.findViewById(R.id.nxp_second_password_register_confirm_description_text);
                TextView emailIdText = dialogView.findViewById(R.id.nxp_second_password_register_confirm_email_id);

                titleText.setText(localeManager.getString(R.string.npres_second_password_register_confirm_dialog_title_text));
                descriptionText.setText(localeManager.getString(R.string.npres_second_password_register_confirm_dialog_description));
                emailIdText.setText(emailId);
                confirmButton.setText(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text));
                resetButton.setText(localeManager.getString(R.string.npres_second_password_register_confirm_dialog_reset_button_text));

                builder.setView(dialogView)
                        .create();

                final AlertDialog alertDialog = builder.show();
                // Touching outside does nothing, and a back press only closes the dialog; neither
                // runs the confirm listener.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        alertDialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View view) {
                        // The confirm action runs before the dialog closes. The reset button only
                        // closes the dialog so the user can edit the entries.
                        onConfirmClickListener.onClick(view);
                        alertDialog.dismiss();
                    }
                });

                resetButton.setOnClickListener(new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void showMessageBox(String errorMsg, final View.OnClickListener onPositiveButtonClickListener, final View.OnClickListener onNegativeButtonClickListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        builder.setMessage(errorMsg)
                .setPositiveButton(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text), onPositiveButtonClickListener);
        // A negative button appears only when a negative listener is given, so passing null gives
        // a box with one button.
        if (onNegativeButtonClickListener != null) {
            builder.setNegativeButton(localeManager.getString(R.string.npres_second_password_dialog_negative_button_text), onNegativeButtonClickListener);
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancel counts as the negative choice when one exists, and otherwise as the
                // positive one. With both listeners null, it does nothing more than close. For
                // example, the generation cancel prompt passes an empty negative listener, so back
                // simply closes it.
                if (onNegativeButtonClickListener != null) {
                    onNegativeButtonClickListener.onClick(null);
                } else if (onPositiveButtonClickListener != null) {
                    onPositiveButtonClickListener.onClick(null);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void showTerms() {
        NXToyTerm terms = secondPasswordManager.getTerms();
        // With no terms set it only logs and returns. Otherwise the terms detail opens by termID.
        if (terms == null) {
            ToyLog.d("There are no terms set in the second password of Toy Console");
            return;
        } else {
            NXPTermsManager.getInstance().showTermsDetail(activity, terms.termID);
        }
    }

    @Override
    public void setView(NXPSecondPasswordRegisterContract.View registerView) {
        this.registerView = registerView;
        // The view gets this presenter back. Subclasses call this method first and then override
        // the title and other texts.
        this.registerView.setPresenter(this);
        this.registerView.setEmailId(getEmailId());
        this.registerView.setEmailInputEditTextHint(localeManager.getString(R.string.npres_second_password_register_view_input_email_hint));
        this.registerView.setPasswordInputEditTextHint(localeManager.getString(R.string.npres_second_password_register_view_input_password_hint));
        this.registerView.setConfirmPasswordInputEditTextHint(localeManager.getString(R.string.npres_second_password_register_view_input_confirm_password_hint));
        this.registerView.setConfirmButtonText(localeManager.getString(R.string.npres_second_password_register_view_register_button_text));
    }
}
