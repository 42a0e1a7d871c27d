/*
 * Presents a dialog for signing in with an ID and password, enables its login button only while
 * both fields hold text, and posts the credentials as one of two request types chosen by a sign-up
 * flag. newInstance packs the theme, a prefilled ID and that flag into the arguments that
 * createView reads. setEventHandler and setResultListener supply collaborators; sign-up,
 * ID/password search and result reporting are skipped while they are null. The password travels as
 * a char array, which is zeroed after success, after a server error, or when the ID is blank. A
 * successful or inactive-account response is reported through the result listener if one is set,
 * and then the dialog closes.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.nxcom.NXPNexonComEventDelegate;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.request.NXPValidateNXLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.result.NXPValidateNXLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPNXComSignInDialog extends NPDialogBase {

    public static final String TAG = NXPNXComSignInDialog.class.getSimpleName();

    /**
     * Argument keys; KEY_NEXON_ACCOUNT_ID is also read from the full and simple sign-up result
     * bundles to get the new ID.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    public static final String KEY_SUPPORT_SIGN_UP = "key_support_nexon_sign_up";

    /**
     * Target for sign-up and ID/password search actions; each of those handlers returns early when
     * this is null.
     */
    private NXPNexonComEventDelegate eventHandler;
    /**
     * Receives success, cancel and failure outcomes; outcomes raised while it is null are dropped.
     */
    private NXPProviderAuthenticationListener resultListener;

    private NXPNexonLoginView nexonLoginView;
    /**
     * Set in createView; besides showing or hiding sign-up, it decides which request type signIn
     * posts.
     */
    private boolean supportSignUp;
    /**
     * Read from common preferences in createView and used for every localized string in this
     * class; it is null until createView has run.
     */
    private String localeCode;

    /**
     * Stores the activity's default theme under "android:theme". A null or missing ID makes
     * getString return "", and createView only fills the ID field when the value is not blank.
     */
    public static NXPNXComSignInDialog newInstance(final Activity activity, String nexonAccountId, boolean supportSignUp) {
        NXPNXComSignInDialog dialog = new NXPNXComSignInDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_NEXON_ACCOUNT_ID, nexonAccountId);
        args.putBoolean(KEY_SUPPORT_SIGN_UP, supportSignUp);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        Bundle arguments = getArguments();

        nexonLoginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onChangeIdText(s);
            }
        });

        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onChangePasswordText(s);
            }
        });

        String id = arguments.getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotBlank(id))
            nexonLoginView.setIdText(id);


        nexonLoginView.setLoginButton(
                NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { onClickSignInButton(v); }
                }
        );

        // Defaults to true when the argument is absent. When false, the sign-up entry is hidden
        // and signIn posts the other request type.
        supportSignUp = arguments.getBoolean(KEY_SUPPORT_SIGN_UP, true);
        if (supportSignUp == true) {
            nexonLoginView.setSignUpButton(
                    NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_description),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { onClickSignUpButton(v); }
                    }
            );
        } else
            nexonLoginView.setSignUpVisibility(View.GONE);

        nexonLoginView.setSearchIdButton(
                NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { onClickSearchIdButton(v); }
                }
        );

        nexonLoginView.setSearchPwButton(
                NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { onClickSearchPasswordButton(v); }
                }
        );

        nexonLoginView.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onClickCloseButton(v); }
        });

        nexonLoginView.setLoginButtonEnabled(false);

        return nexonLoginView;
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }

        if (resultListener != null) {
            NXPAuthError error = new NXPAuthError(90201, "user cancel", "user cancel");
            resultListener.onFailure(error);
        }

        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        if (nexonLoginView != null) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }

        super.dismiss();
    }

    /**
     * Login is enabled only when both fields have text. For example, typing "a" with an empty
     * password keeps the button disabled.
     */
    private void onChangeIdText(CharSequence s) {
        if (s.length() == 0) {
            nexonLoginView.setLoginButtonEnabled(false);
        } else {
            boolean enabled = nexonLoginView.getPasswordText().isEmpty() ? false : true;
            nexonLoginView.setLoginButtonEnabled(enabled);
        }
    }

    /**
     * Any error message is cleared as soon as the password changes, so a failed-login message
     * disappears once the user retypes. The button rule is the same as for the ID.
     */
    private void onChangePasswordText(CharSequence s) {
        nexonLoginView.setErrorMessage("");

        if (s.length() == 0) {
            nexonLoginView.setLoginButtonEnabled(false);
        } else {
            boolean enabled = nexonLoginView.getIdText().isEmpty() ? false : true;
            nexonLoginView.setLoginButtonEnabled(enabled);
        }
    }

    /**
     * The close button takes the same path as Back, including the progress check and the cancel
     * report.
     */
    private void onClickCloseButton(View view) {
        onBackPressed();
    }

    /**
     * Checks the network first; when offline it only shows a toast and leaves the fields
     * untouched.
     */
    private void onClickSignInButton(View view) {
        Context applicationContext = this.applicationContext;
        if (!NXDeviceUtil.isAvailableNetwork(applicationContext)) {
            NXToastUtil.show(applicationContext, NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_check_network), 0);
            return;
        }

        // The ID is trimmed, so "  user " is sent as "user". The password is not trimmed.
        String id = nexonLoginView.getIdText().trim();

        Editable edit = nexonLoginView.getPasswordTextEditable();
        if (edit == null) {
            ToyLog.e("EditText is null.");
            return;
        }
        // Copies the password into a char array, then clears the field before the request is made.
        char[] password = NXCharUtil.getChars(edit);

        nexonLoginView.clearPasswordText();
        nexonLoginView.setErrorMessage("");

        signIn(id, password);
    }

    /**
     * Picks one of two flows from NXPService. The full flow only fills the ID field on success.
     * The simple flow signs in at once with the returned ID and password.
     */
    private void onClickSignUpButton(View view) {
        if (eventHandler == null) {
            ToyLog.d("callalin.com sign up button eventHandler is null");
            return;
        }

        NXPService service = NXPService.getInstance();
        if (service.useSimpleSignUp() == false) {
            eventHandler.onSignUpNXCom(getActivity(), (resultCode, message, signUpResult) -> {
                if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String nexonId = signUpResult.getString(KEY_NEXON_ACCOUNT_ID, "");
                    nexonLoginView.setIdText(nexonId);
                }
            });
        } else {
            eventHandler.onSimpleSignUp(getActivity(), (resultCode, message, signUpResult) -> {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(view.getContext());
                    String text;
                    // An invalid-credentials failure gets a retry-login message. Any other failure
                    // gets a generic retry message with the code appended, for example code 7
                    // yields "... (7)".
                    if (resultCode == AuthErrorCode.InvalidSignUpCredentials.value) {
                        text = localeManager.getString(R.string.npres_simple_sign_up_login_retry_message);
                    } else {
                        text = localeManager.getString(R.string.npres_simple_sign_up_retry_message) + " (" + resultCode + ")";
                    }

                    new NXPAlertDialog.Builder(getActivity())
                                .setMessage(text)
                                .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                .show();
                    return;
                }

                String nexonId = signUpResult.getString(KEY_NEXON_ACCOUNT_ID, "");

                // The simple flow returns the password Base64-encoded under
                // "base64EncodedPassword"; it is decoded to bytes and then to chars for signIn.
                String encodedPassword = signUpResult.getString("base64EncodedPassword", "");
                char[] password = NXCharUtil.toCharArray(NXByteUtil.base64Decode(encodedPassword));

                signIn(nexonId, password);
            });
        }
    }

    private void onClickSearchIdButton(View view) {
        if (eventHandler != null) {
            eventHandler.onSearchID(getActivity());
        }
    }

    private void onClickSearchPasswordButton(View view) {
        if (eventHandler != null) {
            eventHandler.onSearchPassword(getActivity());
        }
    }

    public void setEventHandler(NXPNexonComEventDelegate eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Validates the inputs, shows progress and posts one request. The password array is shared
     * with the listener, which zeroes it once the result is handled.
     */
    private void signIn(final String id, final char[] password) {
        Context applicationContext = this.applicationContext;

        // A blank ID stops here, and the password is zeroed because it will not be sent.
        if (NXStringUtil.isNullOrBlank(id)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));
            if (NXCharUtil.isNotEmpty(password))
                Arrays.fill(password, (char) 0x00);
            return;
        }

        if (NXCharUtil.isNullOrEmpty(password)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));
            return;
        }

        showProgressDialog();

        // The ID doubles as the email only when it has a valid email form; otherwise email stays
        // null in the auth info and error.
        String email = null;
        if (NXStringUtil.isValidEmail(id)) {
            email = id;
        }

        final String finalEmail = email;
        NXToyRequestListener listener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                // Non-success codes go to handleSignInError, which decides whether the dialog
                // stays open.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    handleSignInError(result, id, finalEmail, password);
                    return;
                }

                if (resultListener != null) {
                    NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), id, password, finalEmail);
                    resultListener.onSuccess(authInfo);
                }

                // The password is zeroed only after onSuccess has received authInfo built from it.
                Arrays.fill(password, (char) 0x00);
                dismiss();
            }
        };

        // With sign-up support, NXPValidateNXLoginRequest is posted; otherwise
        // NXToyGetNexonSNByNXKLoginRequest is posted. Both results go to the same listener.
        if (supportSignUp) {
            final NXPValidateNXLoginRequest request = new NXPValidateNXLoginRequest(id, password);
            NXToyRequestPostman.getInstance().postRequest(request, listener);
        } else {
            final NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(id, password);
            NXToyRequestPostman.getInstance().postRequest(request, listener);
        }
    }

    /**
     * An inactive account is reported to the listener as a failure that carries the credentials
     * and member data, and then the dialog closes. Any other error zeroes the password and shows
     * the server's error text, leaving the dialog open for a retry.
     */
    private void handleSignInError(final NXToyResult result, final String id, String email, final char[] password) {
        if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
            if (resultListener != null) {
                NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), id, password, email);

                String memberId;
                String guid;
                int memberType;
                // The result class follows the request type chosen in signIn. It is the validate
                // result when sign-up is supported; otherwise it is cast to NXToyNexonSNResult.
                if (result instanceof NXPValidateNXLoginResult) {
                    NXPValidateNXLoginResult.ResultSet resultSet = ((NXPValidateNXLoginResult)result).result;
                    memberId = resultSet.memberId;
                    guid = resultSet.guid;
                    memberType = resultSet.memberType;
                } else {
                    NXToyNexonSNResult.ResultSet resultSet = ((NXToyNexonSNResult)result).result;
                    memberId = resultSet.memberId;
                    guid = resultSet.guid;
                    memberType = resultSet.memberType;
                }

                NXPAuthError error = new NXPAuthError(result.errorCode, result.errorText, result.errorDetail, authInfo, guid, memberId, memberType);
                resultListener.onFailure(error);
            }
            Arrays.fill(password, (char) 0x00);

            dismiss();
        } else {
            Arrays.fill(password, (char) 0x00);
            nexonLoginView.setErrorMessage(result.errorText);
        }
    }

    public void setResultListener(NXPProviderAuthenticationListener listener) {
        resultListener = listener;
    }
}
