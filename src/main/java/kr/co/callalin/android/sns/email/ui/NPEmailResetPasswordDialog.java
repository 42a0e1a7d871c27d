package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyRequestResetPasswordNPAARequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailResetPasswordDialog extends NPDialogBase {

	public static final String TAG = NPEmailResetPasswordDialog.class.getSimpleName();
    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    private String emailId;
    private NPEmailListener resultListener;

    private NXToySession session;

    private NPLocalizedStringWrapper stringWrapper;

    /**
     * Passes the session on as JSON and the listener along, so the success dialog reports to the
     * same caller; this dialog is dismissed after the next one is shown.
     */
    private void moveToSuccessPage(String emailId) {
        String session = new Gson().toJson(this.session, NXToySession.class);

        NPEmailResetPasswordSuccessDialog dialog = NPEmailResetPasswordSuccessDialog.newInstance(getActivity(), emailId, session);
        dialog.setResultListener(resultListener);
        dialog.showDialog(getActivity(), NPEmailResetPasswordSuccessDialog.TAG);

        dismiss();
    }

    public static NPEmailResetPasswordDialog newInstance(Activity activity, String emailId, String session) {
        final NPEmailResetPasswordDialog dialog = new NPEmailResetPasswordDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_EMAIL_ID, emailId);
        args.putString(KEY_SESSION, session);
        dialog.setArguments(args);
        return dialog;
    }

    private void onResetPassword() {
        // The progress dialog is dismissed in the callback before branching, so it closes on
        // success and on error alike.
        progressDialog.show();

        // Uses the emailId field read in createView; the button that calls this is only enabled
        // when that ID is non-empty.
        NXToyRequestResetPasswordNPAARequest request = new NXToyRequestResetPasswordNPAARequest(emailId);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                progressDialog.dismiss();

                // Compares the raw int code with SUCCESS's code, so any other value, including
                // unknown ones, goes to the toast.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    moveToSuccessPage(emailId);
                } else {
                    showToastMessage(result.errorText);
                }
            }
        });
    }

    private void setSession(String data) {
        // Null or empty data yields an empty session, so moveToSuccessPage always has an object to
        // serialise.
        if (NXStringUtil.isNotNull(data)) {
            session = NXJsonUtil.fromObject(data, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    private void showToastMessage(final String message) {

        Activity activity = getActivity();

        // Returns without a toast when the dialog is no longer attached to an activity, for
        // example when a response arrives after dismissal.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NXToastUtil.show(applicationContext, message, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public View createView() {
        NXPEmailLoginResetPasswordView resetPasswordView = (NXPEmailLoginResetPasswordView) View.inflate(applicationContext, R.layout.nxp_email_login_reset_passwd_view, null);

        setSession(getArguments().getString(KEY_SESSION));
        emailId = getArguments().getString(KEY_EMAIL_ID);

        stringWrapper = new NPLocalizedStringWrapper(applicationContext);

        resetPasswordView.setTitle(stringWrapper.getString(R.string.np_email_reset_password_title));
        // Disabled by default and enabled only together with setting the email, so a missing email
        // ID leaves the reset request unreachable.
        resetPasswordView.setResetPasswordButtonEnabled(false);

        if (NXStringUtil.isNotNull(emailId)) {
            resetPasswordView.setEmail(emailId);
            resetPasswordView.setResetPasswordButtonEnabled(true);
        }

        resetPasswordView.setResetPasswordButton(stringWrapper.getString(R.string.np_btn_reset_password), new NXClickListener() {

            @Override
            public void onSwallowClick(View v) {
                onResetPassword();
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
        // Back does nothing while the reset request is in progress.
        if (progressDialog.isShowing() == true) {
            return;
        }
        // Reports 90204 with a null bundle; the login dialog's reset listener handles this code by
        // reopening the login dialog instead of forwarding it.
        resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
        super.onBackPressed();
    }

    public void onBackBtnClick(View v) {
        onBackPressed();
    }

    public void onCloseBtnClick(View v) {

        if (resultListener != null) {
            Bundle bundle = new Bundle();
            // The email login type is set as the request tag, and the result travels as JSON under
            // "toyresult", in the same form the login dialog builds.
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
