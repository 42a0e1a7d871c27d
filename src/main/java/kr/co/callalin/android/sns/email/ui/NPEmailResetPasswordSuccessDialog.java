package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordSuccessView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailResetPasswordSuccessDialog extends NPDialogBase {

	public static final String TAG = "NPEmailResetPasswordSuccessDialog";
    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    private NPEmailListener resultListener;

    private String emailId;
    /**
     * Kept as the raw JSON string, not parsed, because it is only passed on to the reset dialog on
     * back.
     */
    private String session;

    public static NPEmailResetPasswordSuccessDialog newInstance(Activity activity, String emailId, String session) {
        final NPEmailResetPasswordSuccessDialog dialog = new NPEmailResetPasswordSuccessDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_EMAIL_ID, emailId);
        args.putString(KEY_SESSION, session);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXPEmailLoginResetPasswordSuccessView resetPasswordView = (NXPEmailLoginResetPasswordSuccessView) View.inflate(applicationContext, R.layout.nxp_email_login_reset_passwd_success_view, null);

        emailId = getArguments().getString(KEY_EMAIL_ID);
        session = getArguments().getString(KEY_SESSION);

        NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(applicationContext);

        resetPasswordView.setTitle(stringWrapper.getString(R.string.np_email_reset_password_title));
        resetPasswordView.setMainMessage(stringWrapper.getString(R.string.np_email_reset_success_msg));
        // String.format inserts emailId into the localized sub-message template.
        resetPasswordView.setSubMessage(String.format(stringWrapper.getString(R.string.np_email_reset_success_sub_msg), emailId));

        resetPasswordView.setGoBackButton(stringWrapper.getString(R.string.np_btn_go_back), new NXClickListener() {

            @Override
            public void onSwallowClick(View v) {
                if (resultListener != null) {
                    // 90204 with empty text and a null bundle; the listener handed down from the
                    // login dialog reopens login for this code instead of forwarding it.
                    resultListener.onComplete(90204, "", null);
                }
                dismiss();
            }
        });

        resetPasswordView.setOnCloseButtonClickListener(new NXClickListener() {

            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });

        resetPasswordView.setOnBackButtonClickListener(new NXClickListener() {

            @Override
            protected void onSwallowClick(View view) {
                onBackBtnClick(view);
            }
        });

        return resetPasswordView;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the reset dialog instead of reporting a result, and the listener is
        // passed along so the caller still gets the final outcome.
        NPEmailResetPasswordDialog resetPasswordDialog = NPEmailResetPasswordDialog.newInstance(getActivity(), emailId, session);
        resetPasswordDialog.setResultListener(resultListener);
        resetPasswordDialog.showDialog(getActivity(), NPEmailResetPasswordSuccessDialog.TAG);

        dismiss();
    }

    public void onBackBtnClick(View v) {
        onBackPressed();
    }

    public void onCloseBtnClick(View v) {

        if (resultListener != null) {
            Bundle bundle = new Bundle();
            // Same cancel result as the reset dialog's close: code 90201 with the email login type
            // as request tag, stored as JSON under "toyresult".
            NXToyResult result = new NXToyResult(90201, "user cancel", "user cancel");
            result.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
            bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
            resultListener.onComplete(result.errorCode, result.errorText, bundle);
        }
        dismiss();
    }

    public void setResultListener(NPEmailListener listener) {
        this.resultListener = listener;
    }
}
