/*
 * Shows a dialog that signs a user in with an Arena account id and password, and reports the
 * outcome to one NPAuthListener. createView builds the form and wires its buttons. The login
 * button hashes the password with SHA-512 and calls onLogin, which posts a sign-in request and
 * branches on the returned error code. Some codes open follow-up dialogs (verification code,
 * password change, reactivation email) whose results may run onLogin again or cancel through
 * onBackPressed. invokeResult delivers one result and then drops the listener, so
 * setResultListener must be called before any result is produced.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendEmailForUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.insign.NXPInSign;
import kr.co.callalin.npaccount.insign.SimpleSignUpCallbacks;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Holds the login view and the result listener per instance; the theme and the session JSON arrive
 * through the arguments Bundle filled in newInstance.
 */
public class NXPArenaLoginDialog extends NPDialogBase {
    public static final String TAG = "NXPArenaLoginDialog";

    /**
     * Set in createView and set to null by dismiss, so code that runs after dismiss sees null
     * here.
     */
    private NXPArenaLoginView loginView;
    /**
     * Receives at most one result, because invokeResult clears it after the first call.
     */
    private NPAuthListener resultListener;
    /**
     * Private preferences file and key that hold the last id whose login returned SUCCESS;
     * createView reads it to prefill the id field.
     */
    private static final String ARENA_SHARED_PREFERENCE_NAME = "nxarenainfo";
    private static final String ARENA_ACCOUNT_ID_SHARED_KEY = "nxarenaid";
    /**
     * Argument key for the JSON form of an NXToySession, read back by getSession.
     */
    private static final String KEY_EXTRA_DATA = "extraData";

    /**
     * NXPArenaLoginDialog 생성
     */
    public static NXPArenaLoginDialog newInstance(Activity activity, String extraData) {
        // The theme comes from the activity; extraData may be empty, and then getSession falls
        // back to a new session object.
        NXPArenaLoginDialog authorizeDialog = new NXPArenaLoginDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_EXTRA_DATA,extraData);
        authorizeDialog.setArguments(args);

        return authorizeDialog;
    }

    @Override
    public View createView() {
        loginView = (NXPArenaLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_login_view, null);
        // Prefills the id with the last successful id, or with an empty string on first use.
        loginView.setIdText(getArenaSharedPreference().getString(ARENA_ACCOUNT_ID_SHARED_KEY, ""));
        loginView.setLoginButtonListener(new NXClickListener() {

            @Override
            protected void onSwallowClick(View view) {
                // Without a network the click only shows a toast; no request is made and both
                // fields keep their text.
                if (!NXDeviceUtil.isAvailableNetwork(applicationContext)) {
                    NXToastUtil.show(applicationContext, getLocalizedString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                    return;
                }

                // The id is trimmed, so " user " signs in as "user" and is saved that way on
                // success.
                final String id = loginView.getIdText().trim();
                Editable editable = loginView.getPasswordTextEditable();
                // A null editable ends the click after logging, with no toast and no request.
                if (null == editable) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                // The password is copied out and the field is cleared at once, so the plain text
                // does not stay in the view while the request runs.
                char[] charHashedPassword = NXCharUtil.getChars(editable);
                loginView.clearPasswordText();

                // Only the SHA-512 hash of the password bytes reaches onLogin; the byte copy is
                // zero-filled right after hashing.
                byte[] bytePassword = NXByteUtil.charArrayToBytes(charHashedPassword);
                String hashedPassword = NXCrypto.sha512(bytePassword);
                Arrays.fill(bytePassword, (byte) 0x00);

                onLogin(id, hashedPassword);
            }
        });
        // Sign-up opens either the simple sign-up page or a web page, as showSignUpView decides.
        loginView.setCreateAccountButtonListener(new NXClickListener() {

            @Override
            public void onSwallowClick(View view) {
                showSignUpView();
            }
        });
        loginView.setForgotPasswordButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                showForgotPasswordView();
            }
        });

        // Close and back both go through onBackPressed, so they report the same cancel result.
        loginView.setCloseButtonListener(new NXClickListener() {

            @Override
            public void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        loginView.setBackButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        // The login button starts disabled; this class does not enable it itself.
        loginView.setLoginButtonEnabled(false);
        return loginView;
    }

    @Override
    public void dismiss() {
        // Empties both fields before dropping the view, and the null check lets dismiss run twice
        // without failing.
        if (loginView != null) {
            loginView.setIdText("");
            loginView.clearPasswordText();
            loginView = null;
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // While the progress dialog is up (a pending request or child dialog), back is ignored, so
        // no cancel is reported during a login.
        if (isShowingProgressDialog()) {
            return;
        }
        // Cancel uses code 90201 both in the listener arguments and inside the JSON under
        // "toyresult", the same key the login path fills.
        Bundle bundle = new Bundle();

        // 사용자 취소 결과를 NXToyResult 문자열로 함께 전달
        NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel", NXToyRequestTag.LoginWithNXArena.getValue());
        bundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));

        invokeResult(90201, "user cancel", bundle);
        // The listener is called before the base back handling runs.
        super.onBackPressed();
    }

    /**
     * res 테이블 값 반환
     */
    private String getLocalizedString(@StringRes int id) {
        // Uses the locale saved in the common preferences for the lookup.
        return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), id);
    }

    /**
     * 인자로 전달받은 세션값을 반환
     */
    private NXToySession getSession() {
        Bundle args = getArguments();
        // A missing or empty extraData gives a newly constructed NXToySession instead of null, so
        // onLogin can always read a type and token.
        String strToySession = args.getString(KEY_EXTRA_DATA, "");

        if (NXStringUtil.isNotNull(strToySession)) {
            return NXJsonUtil.fromObject(strToySession, NXToySession.class);
        } else {
            return new NXToySession();
        }
    }

    /**
     * 결과값 반환
     */
    private void invokeResult(int code, String message, Bundle data) {
        // A second call, for example a cancel after a login result, finds the listener null and
        // does nothing.
        if (resultListener != null) {
            resultListener.onResult(code, message, data);
            resultListener = null;
        }
    }

    /**
     * 아레나 계정 로그인
     */
    private void onLogin(final String id, final String password) {
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String uuid = commonPreferenceController.getUUID();
        String uuid2 = commonPreferenceController.getUUID2();

        Activity activity = getActivity();

        // Both device ids are required; if either is null a toast is shown and neither a progress
        // dialog nor a request starts.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            NXPArenaUtil.showToastMessage(activity, "UUID is null");
            return;
        }

        NXToySession toySession = getSession();

        showProgressDialog();

        // 게스트 세션인 경우 세션에서 user id 추출
        String photoGUID = NXToyLoginType.LoginTypeGuest.getValue() == toySession.getType() ? toySession.getUserId() : null;

        NXPAuthRequestCredential credential = new NXPAuthRequestCredential(photoGUID, toySession.getNptoken());

        // The request carries the hash as chars, both UUIDs, the Arena login type, and the id
        // again in the optional body.
        final NXToySignInRequest arenaSignUpRequest = new NXToySignInRequest(credential,
                id,
                password.toCharArray(),
                uuid,
                uuid2,
                NXToyLoginType.LoginTypeNXArena.getValue(),
                new NXToySignInRequestOptionalBody(id));

        NXToyRequestPostman.getInstance().postRequest(arenaSignUpRequest, result -> {
            // The progress dialog is closed first on every branch, including those that open
            // another dialog.
            dismissProgressDialog();
            ToyLoginResult toyLoginResult = (ToyLoginResult) result;
            Bundle data = new Bundle();
            int errorCode = toyLoginResult.errorCode;
            // Four codes go on as a login with pending auth info, USING_NPSN_USER goes on without
            // it, and every other code is handled here and returns without calling the listener.
            switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
                case SUCCESS:
                case WITHDRAWAL_PROCESSING_BY_THE_USER:
                case INACTIVE_ACCOUNT:
                case USING_NPSN_USER_NEED_RESOLVE:
                    // password.toCharArray() makes a new char array for the auth info, separate
                    // from the one given to the request.
                    data.putParcelable("legacy_auth_info_for_email_and_arena", createArenaAuthInfo(toyLoginResult, id, password.toCharArray()));
                    break;
                case ARENA_AUTH_NEED_ARENA_VERIFICATION:
                    // After a successful code entry, showVerificationCodeView calls onLogin again
                    // with the same id and hash.
                    showVerificationCodeView(id, password);
                    return;
                case ARENA_AUTH_WRONG_PASSWORD:
                    // Field errors keep this dialog open for a retry, showing the server text
                    // under the matching field.
                    loginView.setPasswordErrorMessage(toyLoginResult.errorText);
                    return;
                case ARENA_AUTH_INVALID_ID_FORMAT:
                case ARENA_AUTH_NOT_AVAILABLE_ID:
                    loginView.setIdErrorMessage(toyLoginResult.errorText);
                    return;
                case ARENA_AUTH_PASSWORD_RESET_REQUIRED:
                    // Choosing reset opens the S-mode change-password dialog; cancel only closes
                    // the alert.
                    new NXPAlertDialog.Builder(getActivity())
                            .setMessage(getLocalizedString(R.string.npres_auth_arena_password_reset_required_description))
                            .setTitle(getLocalizedString(R.string.npres_auth_arena_password_reset_required_title))
                            .setNegativeButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_cancel), null)
                            .setPositiveButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_reset_password), view -> {
                                showResetPasswordViewForSModeUser(id);
                            })
                            .show();
                    return;
                case ARENA_AUTH_REACTIVATION_REQUIRED:
                    // Choosing reactivate posts a request to email a code, and on success opens
                    // the N-mode reset dialog.
                    new NXPAlertDialog.Builder(getActivity())
                            .setMessage(getLocalizedString(R.string.npres_auth_arena_reactivation_required))
                            .setTitle(getLocalizedString(R.string.npres_auth_arena_reactivation_required_title))
                            .setNegativeButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_cancel), null)
                            .setPositiveButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_reactivate), view -> {
                                sendVerificationCodeForUnprotectNModeUser(id);
                            })
                            .show();
                    return;

                case USING_NPSN_USER:
                    // Reported to the listener like success, but the bundle has no pending auth
                    // info.
                    break;
                default:
                    NXPArenaUtil.showErrorAlert(getActivity(), toyLoginResult.errorText, toyLoginResult.errorCode);
                    return;
            }

            // Only a plain SUCCESS saves the id; INACTIVE_ACCOUNT, for example, still reaches the
            // listener but leaves the saved id unchanged.
            if (toyLoginResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                SharedPreferences sp = getArenaSharedPreference();
                sp.edit().putString(ARENA_ACCOUNT_ID_SHARED_KEY, id).apply();
            }

            data.putString("toyresult", NXJsonUtil.toJsonString(toyLoginResult));

            invokeResult(toyLoginResult.errorCode, toyLoginResult.errorText, data);
            // The listener gets the result before the dialog is dismissed.
            dismiss();
        });
    }

    @Nullable
    private NXPPendingAuthenticationInfo createArenaAuthInfo(ToyLoginResult toyLoginResult, String id, char[] password) {
        String email = NXStringUtil.isValidEmail(id) ? id : null;
        ToyLoginResult.ResultSet resultSet = toyLoginResult.result;
        NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(toyLoginResult.errorCode);

        // Three codes carry the withdrawal expiry from the result set; INACTIVE_ACCOUNT carries
        // member id, guid and member type instead.
        switch(errorCode) {
            case SUCCESS:
            case WITHDRAWAL_PROCESSING_BY_THE_USER:
            case USING_NPSN_USER_NEED_RESOLVE:
                return new NXPPendingAuthenticationInfo(
                        new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXArena.getValue(), id, password, email),
                        resultSet.withdrawExpiresIn,
                        toyLoginResult.errorCode);
            case INACTIVE_ACCOUNT:
                return new NXPPendingAuthenticationInfo(
                        new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXArena.getValue(), id, password, email),
                        resultSet.memberId,
                        resultSet.guid,
                        resultSet.memberType,
                        toyLoginResult.errorCode);
            // onLogin calls this only for the four codes above, so this null is not reached from
            // there.
            default:
                return null;
        }
    }

    /**
     * 인증번호 화면
     */
    private void showVerificationCodeView(final String id, final String password) {
        // The progress dialog stays up while the code dialog is open, which also makes
        // onBackPressed ignore back in the meantime.
        showProgressDialog();

        Activity activity = getActivity();

        NXPArenaVerificationCodeDialog codeDialog = NXPArenaVerificationCodeDialog.newInstance(activity, id);
        codeDialog.setResultListener((errorCode, errorText, data) -> {
            dismissProgressDialog();

            // Result 90203 from the child dialog also ends this dialog through the cancel path.
            if (errorCode == 90203) {
                onBackPressed();
                return;
            }
            // Any other failure returns and leaves the login form open for another try.
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                return;
            }
            onLogin(id, password);
        });
        codeDialog.showDialog(activity, "NXPArenaVerificationCodeDialog");
    }

    /**
     * N계정 패스워드 변경 화면
     */
    private void showResetPasswordViewForNModeUser(String id) {
        showProgressDialog();

        Activity activity = getActivity();

        // Mode 1 with the id; only result 90203 matters and it cancels this dialog, while any
        // other result returns to the login form.
        NXPArenaResetPasswordDialog resetPasswordDialog = NXPArenaResetPasswordDialog.newInstance(activity, 1, id);
        resetPasswordDialog.setResultListener((errorCode, errorText, data) -> {
            dismissProgressDialog();

            if (errorCode == 90203) {
                onBackPressed();
            }
        });
        resetPasswordDialog.showDialog(activity, "NXPArenaResetPasswordDialog");
    }

    /**
     * S계정 패스워드 변경 화면
     */
    private void showResetPasswordViewForSModeUser(String id) {
        showProgressDialog();

        Activity activity = getActivity();

        // Uses the change-password dialog with mode 2 and handles its result like the N-mode
        // dialog above.
        NXPArenaChangePasswordDialog resetPasswordDialog = NXPArenaChangePasswordDialog.newInstance(activity, 2, id);
        resetPasswordDialog.setResultListener((errorCode, errorText, data) -> {
            dismissProgressDialog();

            if (errorCode == 90203) {
                onBackPressed();
            }
        });
        resetPasswordDialog.showDialog(activity, "NXPArenaChangePasswordDialog");
    }

    private void sendVerificationCodeForUnprotectNModeUser(String id) {
        showProgressDialog();

        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        // The email request takes the id and the saved locale.
        NXPSendEmailForUnprotectNUserRequest requestToSendCodeForUnprotectedNModeUser = new NXPSendEmailForUnprotectNUserRequest(id, locale);
        NXToyRequestPostman.getInstance().postRequest(requestToSendCodeForUnprotectedNModeUser, result -> {
            dismissProgressDialog();
            // Only error code 0 counts as sent; any other code shows an error alert and stays on
            // the login form.
            if (result.errorCode != 0)  {
                NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, result.errorCode);
                return;
            }

            showResetPasswordViewForNModeUser(id);
        });
    }

    /**
     * 비밀번호 까먹음 화면
     */
    private void showForgotPasswordView() {
        showProgressDialog();

        Activity activity = getActivity();

        NXPArenaSendCodeDialog sendCodeDialog = NXPArenaSendCodeDialog.newInstance(activity);
        sendCodeDialog.setResultListener((resultCode, resultMsg, data) -> {
            dismissProgressDialog();
            if (resultCode == 90203) {
                onBackPressed();
                return;
            }
            // On success the child dialog returns an id under KEY_EMAIL_ID that replaces the id
            // field; a missing key yields an empty field.
            if (resultCode == NXToyErrorCode.SUCCESS.getCode() && data != null) {
                String id = data.getString("KEY_EMAIL_ID", "");
                loginView.setIdText(id);
            }
        });
        sendCodeDialog.showDialog(activity, "NXPArenaSendCodeDialog");
    }


    /**
     * 회원 가입
     */
    private void showSignUpView() {
        Activity activity = getActivity();
        // NXPService decides between the in-app simple sign-up and the sign-up web page.
        if (NXPService.getInstance().useSimpleSignUp()) {
            showSimpleSignUpDialog(activity);
        } else {
            String url = NXPArenaUtil.getSignUpURL();
            NXPArenaUtil.showWeb(activity, url);
        }
    }

    /**
     * 간편 회원가입 화면 표시
     */
    private void showSimpleSignUpDialog(@NonNull final Activity activity)  {

        NXPInSign inSign = new NXPInSign();
        inSign.showSimpleSignUpPage(activity, new NXPInSign.SimpleSignUpCallback() {

            @Override
            public void onSuccess(@NonNull String encodedID, @NonNull String encodedPassword) {
                // Simple sign-up returns base64 values; the password is decoded to bytes, hashed
                // with SHA-512 and zero-filled like the login button's path, so onLogin receives
                // the same kind of value either way.
                String id = NXStringUtil.base64DecodeStr(encodedID);
                byte[] bytePassword = NXByteUtil.base64Decode(encodedPassword);
                String hashedPassword = NXCrypto.sha512(bytePassword);
                Arrays.fill(bytePassword, (byte) 0x00);
                onLogin(id, hashedPassword);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                String displayMsg;
                // Invalid credentials get a retry-login message; other errors get the generic
                // retry message with the code appended, so code 7 gives "... (7)".
                if(errorCode == AuthErrorCode.InvalidSignUpCredentials.value) {
                    displayMsg = localeManager.getString(R.string.npres_simple_sign_up_login_retry_message);
                }else {
                    displayMsg = localeManager.getString(R.string.npres_simple_sign_up_retry_message) + " (" + errorCode + ")";
                }

                new NXPAlertDialog.Builder(activity)
                            .setMessage(displayMsg)
                            .setPositiveButton(localeManager.getString(R.string.confirm) , null).show();
            }

            @Override
            public void onClose() {
                SimpleSignUpCallbacks.registerCallback(this);
            }
        });
    }

    /**
     * 로그인 결과 콜백 등록
     */
    public void setResultListener(NPAuthListener listener) {
        // Must be set before a result arrives, because invokeResult drops results when no listener
        // is set and clears it after one delivery.
        resultListener = listener;
    }

    /**
     * 아레나 계정 정보 SharedPreferences
     */
    private SharedPreferences getArenaSharedPreference() {
        // MODE_PRIVATE keeps the saved id readable only by this app.
        return applicationContext.getSharedPreferences(ARENA_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
