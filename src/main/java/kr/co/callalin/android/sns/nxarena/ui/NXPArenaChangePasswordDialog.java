/*
 * Shows a change-password form for an Arena account and reports the outcome to an NPAuthListener.
 * newInstance packs the email into the arguments; the reset button checks the three fields
 * locally, turns the passwords into char arrays and sendChangePasswordForUnprotectSMode posts an
 * NXPSendResetPasswordForSUserRequest. Success, close and back each report through invokeResult,
 * which hands the listener one result and then drops it. While the progress dialog is up, close
 * and back do nothing, so a pending request cannot be abandoned from the form.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.content.Context;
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
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendResetPasswordForSUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaChangePasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaChangePasswordDialog extends NPDialogBase {

    public static final String TAG = "NXPArenaChangePasswordDialog";

    private static final String KEY_PROTECT_MODE = "mode";

    private NXPArenaChangePasswordView changePasswordView;
    /**
     * Set through setResultListener before a result is produced, else the result is lost; cleared
     * after its first result so later presses report nothing more.
     */
    private NPAuthListener resultListener;

    /**
     * Fires the listener at most once per set; with no listener the result is simply dropped.
     */
    private void invokeResult(int errorCode, String errorText, Bundle data) {

        if (resultListener != null) {
            resultListener.onResult(errorCode, errorText, data);
            resultListener = null;
        }
    }

    /**
     * Stores the theme, protect mode and email as arguments so they survive the fragment being
     * recreated; the email key must match the one read in the reset listener.
     */
    public static NXPArenaChangePasswordDialog newInstance(Activity activity, int protectMode, String emailId) {
        NXPArenaChangePasswordDialog fragment = new NXPArenaChangePasswordDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putInt(KEY_PROTECT_MODE, protectMode);
        args.putString("KEY_EMAIL_ID", emailId);
        fragment.setArguments(args);
        return fragment;
    }

    private void onPressCloseButton() {

        // Ignored while a request is pending, as is back.
        if (isShowingProgressDialog()) return;

        invokeResult(90203, "user close", new Bundle());
        dismiss();
    }

    /**
     * Both arrays are owned here: they are zeroed once the reply arrives, whatever its code, so
     * callers must not reuse them.
     */
    private void sendChangePasswordForUnprotectSMode(final String email, final char[] currentPassword, final char[] newPassword) {
        showProgressDialog();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        NXPSendResetPasswordForSUserRequest nxpSendResetPasswordForSUserRequest = new NXPSendResetPasswordForSUserRequest(email, currentPassword, newPassword, locale);
        NXToyRequestPostman.getInstance().postRequest(nxpSendResetPasswordForSUserRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // All three fields are emptied and the arrays wiped before the code is checked, so
                // even after a field error the user must retype every password.
                dismissProgressDialog();

                changePasswordView.clearCurrentPasswordText();
                changePasswordView.clearPasswordText();
                changePasswordView.clearConfirmPasswordText();

                Arrays.fill(currentPassword, '\0');
                Arrays.fill(newPassword, '\0');

                int code = result.errorCode;
                // Wrong-password and reused-password errors show under their fields; any other
                // failure shows an alert, and both leave the dialog open with the listener still
                // set.
                if (code == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode()) {
                    changePasswordView.setCurrentPasswordErrorMessage(result.errorText);
                } else if (code == NXToyErrorCode.ARENA_AUTH_PASSWORD_CURRENTLY_IN_USE.getCode()) {
                    changePasswordView.setConfirmPasswordErrorMessage(result.errorText);
                } else if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, code);
                } else {
                    // On success the caller receives the email used, under the same KEY_EMAIL_ID
                    // key as the arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_EMAIL_ID", email);
                    invokeResult(result.errorCode, result.errorText, bundle);
                    dismiss();
                }
            }
        });
    }

    @Override
    public View createView() {
        changePasswordView = (NXPArenaChangePasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_change_password_view, null);

        // Back and cancel both route through onBackPressed, so they share its progress check and
        // its 90201 report.
        changePasswordView.setBackButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        changePasswordView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onPressCloseButton();
            }
        });
        changePasswordView.setResetPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                Context context = view.getContext();
                String locale = NXToyCommonPreferenceController.getInstance().getLocale();
                // Checks stop at the first failure: an empty current password, then a new or
                // confirm password shorter than 8; a 7-character new password shows the length
                // message under the new password field.
                if (changePasswordView.getCurrentPasswordLength() <= 0) {
                    changePasswordView.setPasswordErrorMessage(NXLocalizedString.getText(context, locale, R.string.npres_auth_arena_need_pw));
                    return;
                }
                if (changePasswordView.getPasswordLength() < 8) {
                    changePasswordView.setPasswordErrorMessage(NXLocalizedString.getText(context, locale, R.string.npres_auth_arena_need_pw_length_less_than_eight));
                    return;
                }
                if (changePasswordView.getConfirmPasswordLength() < 8) {
                    changePasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(context, locale, R.string.npres_auth_arena_need_pw_length_less_than_eight));
                    return;
                }

                Editable newPasswordEditText = changePasswordView.getPasswordTextEditable();
                Editable confirmPasswordEditText = changePasswordView.getConfirmPasswordTextViewTextEditable();
                Editable currentPasswordEditText = changePasswordView.getCurrentPasswordTextEditable();
                // Guards against a field with no text buffer; the submit is abandoned after
                // logging.
                if (newPasswordEditText == null || confirmPasswordEditText == null || currentPasswordEditText == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                char[] newPassword = NXCharUtil.getChars(newPasswordEditText);
                char[] confirmPassword = NXCharUtil.getChars(confirmPasswordEditText);

                // The confirm copy serves only this comparison, so it is wiped on both paths; on a
                // mismatch the new password is wiped too since no request will take it. The
                // current password is read only after this, so no early return leaves it unwiped.
                if (!NXCharUtil.equals(newPassword, confirmPassword)) {
                    changePasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(context, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_passwords_do_not_match));
                    Arrays.fill(newPassword, '\0');
                    Arrays.fill(confirmPassword, '\0');
                    return;
                } else {
                    Arrays.fill(confirmPassword, '\0');
                }

                char[] currentPassword = NXCharUtil.getChars(currentPasswordEditText);

                // getString with a default yields an empty string when the key is missing, so trim
                // cannot fail on null.
                String emailId = getArguments().getString("KEY_EMAIL_ID", "");
                emailId = emailId.trim();
                sendChangePasswordForUnprotectSMode(emailId, currentPassword, newPassword);
            }
        });
        changePasswordView.setCancelButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        changePasswordView.setResetPasswordButtonEnabled(false);

        return changePasswordView;
    }

    @Override
    public void onBackPressed() {

        // Back is swallowed during a request; otherwise 90201 with "user cancel" is reported
        // before the base class handles back.
        if (progressDialog.isShowing()) return;

        invokeResult(90201, "user cancel", new Bundle());

        super.onBackPressed();
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }
}
