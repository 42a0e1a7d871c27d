/*
 * Shows a password prompt for a known email ID, posts a sign-in request built from the stored
 * device IDs and the current session, and reports the outcome to an NPEmailListener before
 * closing. createView reads the email ID and a session JSON from the arguments that newInstance
 * stores, then wires the password field, the Done key and the login button into onClickLoginButton
 * and onLogin. onLogin's response switch either ends the dialog through handleDialogResult, which
 * adds the result as JSON under "toyresult", or keeps it open with an inline error, alert or
 * toast. The reset button hands off to NPEmailResetPasswordDialog and dismisses this dialog; a
 * 90204 result from that chain reopens a fresh login dialog with the same listener and session.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPEmailLoginDialog extends NPDialogBase {

	public static final String TAG = NPEmailLoginDialog.class.getSimpleName();
    /**
     * Argument keys shared in value with the other email dialogs; newInstance writes them and
     * createView reads them back.
     */
    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    private String emailId;
    private NPEmailListener resultListener;

    private NPLocalizedStringWrapper stringWrapper;

    private NXPEmailLoginView emailLoginView;

    /**
     * Parsed from the KEY_SESSION argument in createView and not null after that, because
     * setSession falls back to an empty NXToySession; onLogin reads its type, user ID and token,
     * and onResetPassword re-serialises it.
     */
    private NXToySession session;

    /**
     * Ends the dialog: when a listener is set, writes the result as JSON under "toyresult" into
     * the given bundle, or into a new one when null, and passes code, text and bundle on. It
     * dismisses in every case, even with no listener.
     */
    private void handleDialogResult(@NonNull ToyLoginResult result, @Nullable Bundle bundle) {
        if (resultListener != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
            resultListener.onComplete(result.errorCode, result.errorText, bundle);
        }
        dismiss();
    }

    @Nullable
    private NXPPendingAuthenticationInfo createEmailAuthInfo(ToyLoginResult result, String email, char[] password) {
        NXPPendingAuthenticationInfo pendingAuthenticationInfo = null;
        NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);

        switch (errorCode) {
            case SUCCESS:
            case WITHDRAWAL_PROCESSING_BY_THE_USER:
            case USING_NPSN_USER_NEED_RESOLVE:
                NXPProviderAuthenticationInfo providerAuthenticationInfo = new NXPProviderAuthenticationInfo(
                        NXToyLoginType.LoginTypeEmail.getValue(),
                        email,
                        password,
                        email
                );
                pendingAuthenticationInfo = new NXPPendingAuthenticationInfo(
                        providerAuthenticationInfo,
                        result.result.withdrawExpiresIn,
                        result.errorCode
                );
                break;
        }
        return pendingAuthenticationInfo;
    }

    /**
     * Stores the theme, email ID and session JSON as fragment arguments so createView can rebuild
     * its state from them; the session string has the Gson form that onResetPassword produces.
     */
    public static NPEmailLoginDialog newInstance(Activity activity, String emailId, String session) {
        final NPEmailLoginDialog dialog = new NPEmailLoginDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_EMAIL_ID, emailId);
        args.putString(KEY_SESSION, session);
        dialog.setArguments(args);
        return dialog;
    }

    private void onClickLoginButton(final String emailId, final char[] password) {

        // Login always runs on the UI thread, because it shows a progress dialog and toasts.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onLogin(emailId, password);
            }
        });
    }

    /**
     * Needs both stored UUIDs; if either is null it shows a toast and returns before any progress
     * dialog or request.
     */
    private void onLogin(final String emailId, final char[] password) {
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();

        String deviceId = pref.getUUID();
        String uuid2 = pref.getUUID2();
        if(NXStringUtil.isNull(deviceId) || NXStringUtil.isNull(uuid2)) {
            showToastMessage("UUID is null");
            return;
        }
        showProgressDialog();

        // Only a guest session sends its user ID in the credential; other session types send null.
        // The session token is sent for every type.
        final String userIdForGuestUpgrade = (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) ? session.getUserId() : null;
        NXPAuthRequestCredential credential = new NXPAuthRequestCredential(userIdForGuestUpgrade, session.getNptoken());
        NXToySignInRequest request = new NXToySignInRequest(
                credential,
                emailId,
                password,
                deviceId,
                uuid2,
                NXToyLoginType.LoginTypeEmail.getValue(),
                new NXToySignInRequestOptionalBody(emailId)
        );

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                // The cast assumes the postman answers a sign-in request with a ToyLoginResult.
                ToyLoginResult loginResult = (ToyLoginResult) result;
                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);

                // Three codes close the dialog with pending auth info in the bundle, and
                // USING_NPSN_USER closes it with no extra bundle. A wrong password keeps the
                // dialog open with an inline message, and bans and all other codes show an alert
                // or toast and keep it open.
                switch (errorCode) {
                    case SUCCESS:
                    case USING_NPSN_USER_NEED_RESOLVE:
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                        NXPPendingAuthenticationInfo legacyAuthInfo = createEmailAuthInfo(loginResult, emailId, password);
                        // PendingAuthenticationInfo 전달을 위해 Result's Bundle 사용
                        Bundle bundle = new Bundle();
                        // The pending info travels to the listener as a Parcelable under this key,
                        // alongside the "toyresult" JSON that handleDialogResult adds.
                        bundle.putParcelable("legacy_auth_info_for_email_and_arena", legacyAuthInfo);

                        handleDialogResult(loginResult, bundle);
                        break;

                    case USING_NPSN_USER:
                        handleDialogResult(loginResult, null);
                        break;

                    case EMAIL_LOGIN_PASSWORD_INVALID:
                        emailLoginView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_check_password_msg));
                        break;

                    case AUTH_BANNED_USER:
                        // The alert needs both the ban-dialog preference and a running activity;
                        // otherwise the plain toast is used. An errorText of "Banned" with code 7
                        // would read "Banned(7)".
                        if (NXToyCommonPreferenceController.getInstance().useBanDialog() && isRunningActivity()) {
                            String btnText = stringWrapper.getString(R.string.confirm);
                            String message = result.errorText + "(" + result.errorCode + ")";

                            NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                            builder.setMessage(message).setPositiveButton(btnText, null).show();
                        } else {
                            showToastMessage(result.errorText);
                        }
                        break;

                    default:
                        showToastMessage(result.errorText);
                        break;
                }
                // Runs after every branch, including those that already dismissed the dialog, so
                // each password char is overwritten with '\0' once the response is handled;
                // createEmailAuthInfo has already received the array by then.
                Arrays.fill(password, '\0');
            }
        });
    }

    /**
     * Serialises the session to JSON so the reset dialog, and any login dialog reopened later, can
     * rebuild it. The activity is captured first because the listener runs after this dialog has
     * been dismissed.
     */
    private void onResetPassword(final String emailId) {
        final Activity activity = getActivity();
        final String session = new Gson().toJson(this.session);

        NPEmailResetPasswordDialog dialog = NPEmailResetPasswordDialog.newInstance(getActivity(), emailId, session);
        dialog.setResultListener(new NPEmailListener() {
            @Override
            public void onComplete(int errorCode, String errorText, Bundle bundle) {
                // 비밀번호 변경 페이지에서 뒤로가기 시 로그인 화면으로 다시 이동
                if (errorCode == 90204) {
                    // The new instance gets the captured activity, email, session JSON and this
                    // dialog's listener, so the original caller still receives the final result.
                    NPEmailLoginDialog loginDialog = NPEmailLoginDialog.newInstance(activity, emailId, session);
                    loginDialog.setResultListener(resultListener);
                    loginDialog.showDialog(activity, NPEmailLoginDialog.TAG);

                } else {
                    // A result that arrives without a bundle gets one holding an NXToyResult JSON
                    // under "toyresult", in the same form handleDialogResult produces; a supplied
                    // bundle passes through unchanged.
                    if (bundle == null) {
                        bundle = new Bundle();

                        NXToyResult result = new NXToyResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue());
                        bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
                    }
                    if (resultListener != null) {
                        resultListener.onComplete(errorCode, errorText, bundle);
                    }
                }
            }
        });
        dialog.showDialog(activity, NPEmailResetPasswordDialog.TAG);

        dismiss();
    }

    /**
     * Null or empty data, as judged by NXStringUtil, yields an empty session instead of null.
     */
    private void setSession(String data) {
        if (NXStringUtil.isNotNull(data)) {
            session = NXJsonUtil.fromObject(data, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    private void showToastMessage(final String message) {
        // Posts to the UI thread so the request callback and the UUID check can both call it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NXToastUtil.show(applicationContext, message, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public View createView() {
        emailLoginView = (NXPEmailLoginView) View.inflate(applicationContext, R.layout.nxp_email_login_view, null);

        // Depends on the arguments set by newInstance; the session is parsed before any listener
        // below can read it.
        setSession(getArguments().getString(KEY_SESSION));
        emailId = getArguments().getString(KEY_EMAIL_ID);

        stringWrapper = new NPLocalizedStringWrapper(applicationContext);

        emailLoginView.setTitle(stringWrapper.getString(R.string.np_email_login_title));
        emailLoginView.setIdText(emailId);
        // The login button starts disabled, and the text listener enables it once the field holds
        // at least one char.
        emailLoginView.setLoginButtonEnabled(false);
        emailLoginView.setEditHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));

        emailLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the wrong-password message that onLogin may have set.
                emailLoginView.setErrorMessage("");
                if (s.length() > 0) {
                    emailLoginView.setLoginButtonEnabled(true);
                } else {
                    emailLoginView.setLoginButtonEnabled(false);
                }
            }
        });

        emailLoginView
                .setEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The Done key runs the same steps as the login button and returns true to
                        // consume the action; other actions return false so they get default
                        // handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if(!NXDeviceUtil.isAvailableNetwork(applicationContext)){
                                NXToastUtil.show(applicationContext, stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                                return true;
                            }
                            Editable password = emailLoginView.getPasswordTextEditable();
                            if (password == null) {
                                ToyLog.e("EditText is null.");
                                return true;
                            }

                            // The password is copied to a char array and the field emptied before
                            // the request, so the text does not stay in the view.
                            char[] passwordCharArr = NXCharUtil.getChars(password);
                            emailLoginView.setPasswordText("");

                            onClickLoginButton(emailId, passwordCharArr);
                            
                            return true;
                        }
                        return false;
                    }
                });

        emailLoginView.setForgotButton(stringWrapper.getString(R.string.np_btn_reset_password), new NXClickListener() {

            @Override
            public void onSwallowClick(View v) {
                // Posted to the UI thread because onResetPassword shows a new dialog and dismisses
                // this one.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onResetPassword(emailId);
                    }
                });
            }
        });

        emailLoginView.setLoginButton(stringWrapper.getString(R.string.np_btn_login), new NXClickListener() {

            @Override
            public void onSwallowClick(final View v) {
                if(!NXDeviceUtil.isAvailableNetwork(applicationContext)){
                    NXToastUtil.show(applicationContext, stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                    return;
                }
                Editable password = emailLoginView.getPasswordTextEditable();
                if (password == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }
                char[] passwordCharArr = NXCharUtil.getChars(password);
                emailLoginView.setPasswordText("");

                onClickLoginButton(emailId, passwordCharArr);
            }
        });

        emailLoginView.setOnCloseButtonClickListener(new NXClickListener() {

            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });

        emailLoginView.setOnBackButtonClickListener(new NXClickListener() {

            @Override
            protected void onSwallowClick(View view) {
                onBackBtnClick(view);
            }
        });

        return emailLoginView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog shows, so the dialog stays open until the
        // response arrives.
        if (isShowingProgressDialog() == true) {
            return;
        }
        // Back reports 90204 and close reports 90201, letting the listener tell the two apart.
        handleDialogResult(new ToyLoginResult(90204, "user cancel(onClickBackButton)", "user cancel(onClickBackButton)", NXToyLoginType.LoginTypeEmail.getValue()), null);
    }

    public void onBackBtnClick(View v) {
        onBackPressed();
    }

    public void onCloseBtnClick(View v) {
        handleDialogResult(new ToyLoginResult(90201, "user cancel", "user cancel", NXToyLoginType.LoginTypeEmail.getValue()), null);
    }

    public void setResultListener(NPEmailListener listener) {
		this.resultListener = listener;
	}
}
