package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXPSignInResultType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.account.Account;
import kr.co.callalin.npaccount.auth.account.AccountDeletionAlertInfo;
import kr.co.callalin.npaccount.auth.account.NXPAccountFactory;
import kr.co.callalin.npaccount.auth.request.NXPGetJoinServiceListByNpsnRequest;
import kr.co.callalin.npaccount.auth.request.NXPReactivateAccountRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXPJppcUserSecurityInfoBody;
import kr.co.callalin.npaccount.auth.request.model.NXPKrpcUserSecurityInfoBody;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.sns.NXPSNSManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.dialog.NXPAccountDeletionAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Sign-in, sign-out and account handling of the toy session.
 * <p>
 * A sign-in goes provider first (the provider plugin, decorated with the OTP step where the
 * environment asks for it), then the toy server (signIn.nx). A successful toy answer becomes the
 * session through {@link NXToySessionManager#onUpdateUser}; an answer that leaves the account in a
 * pending state (inactive, withdrawal in progress, npsn to resolve, auth needed) is kept as the
 * session manager's pending authentication info, which {@link #signInWithPendingAuthenticationInfo}
 * resolves later. The session manager also receives the postman's token events, so a refreshed
 * token replaces the stored one and an invalid token clears the session.
 */
public class NXToyAuthManager {

    /**
     * volatile keeps the double-checked lock in getInstance from handing out a half-built manager.
     */
    private static volatile NXToyAuthManager instance;

    /**
     * Dropping the instance makes the next getInstance build a new manager. That new manager takes
     * the session manager again and re-registers it with the postman.
     */
    private static final NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private final NXToySessionManager sessionManager;

    private NXToyAuthManager() {
        sessionManager = NXToySessionManager.getInstance();
        // Token refreshes and invalid-token answers of any bolt request reach the session.
        NXToyRequestPostman.getInstance().setToyTokenUpdateEventListener(sessionManager);
    }

    public static NXToyAuthManager getInstance() {
        if (instance == null) {
            synchronized (NXToyAuthManager.class) {
                if (instance == null) {
                    instance = new NXToyAuthManager();
                }
            }
        }
        return instance;
    }

    /***********************************************************************************************
     * Sign in
     **********************************************************************************************/

    /**
     * Shows the login select screen with the service's login types; the screen reports the
     * sign-in result (or the user's cancel) to the listener.
     */
    public void login(@NonNull final Activity activity, @NonNull final NPListener listener) {
        final List<Integer> loginTypeList = NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList();
        // A missing or empty list of login types ends the call with MEMBERSHIP_INFO_NOT_FOUND, and
        // no screen is shown.
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            String message = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_get_userinfo_fail);
            listener.onResult(new ToyLoginResult(NXToyErrorCode.MEMBERSHIP_INFO_NOT_FOUND.getCode(), message, "login type list is empty"));
            return;
        }
        // The dialog is built on the UI thread, so login may be called from any thread.
        activity.runOnUiThread(() -> {
            NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, loginTypeList);
            dialog.setResultListener(publicResult(listener));
            dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
        });
    }

    /**
     * Signs in with the given provider, without any screen of the toy's own (the provider may
     * show its own). A guest sign-in goes to the toy server directly.
     */
    public void loginWithType(@NonNull Activity activity, int loginType, @NonNull NPListener listener) {
        signIn(activity, loginType, publicResult(listener));
    }

    /**
     * The game gets the public login result; the SDK's own screens keep the internal one.
     */
    @NonNull
    private static NPListener publicResult(@NonNull NPListener listener) {
        // Only a ToyLoginResult is converted. Any other result reaches the game as it came.
        return result -> listener.onResult(result instanceof ToyLoginResult ? ((ToyLoginResult) result).convertToLoginResult() : result);
    }

    /**
     * Changes the signed-in account to one of another (or the same) provider. The provider's own
     * session is closed first, so the provider asks for the account again.
     */
    public void changeAccount(@NonNull final Activity activity, final int loginType, @NonNull final NPListener listener) {
        NPAuthPlugin provider = providers(activity).getProvider(loginType);
        if (provider != null && provider.isConnected()) {
            // The logout's answer is ignored: the sign-in starts whatever the provider reports.
            provider.logout(activity.getApplicationContext(), (errorCode, errorMessage, bundle) -> signIn(activity, loginType, listener));
            return;
        }
        // With no provider, or one not connected, the sign-in runs directly. A missing provider is
        // then reported there as PROVIDER_NOT_FOUND.
        signIn(activity, loginType, listener);
    }

    /**
     * Shows the account menu (account info, change account, link, sign out).
     */
    public void showAccountMenu(@NonNull final Activity activity, @NonNull final NPListener listener) {
        NXToySession session = sessionManager.getValidSession();
        // A missing or no longer valid session is reported as TOYSERVER_AUTH_NOT_VALID, and the
        // menu is not shown.
        if (session == null) {
            String message = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_get_userinfo_fail);
            listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), message, message, NXToyRequestTag.ShowAccountMenu.getValue()));
            return;
        }
        List<Integer> loginTypeList = NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList();
        // The menu always gets a list of its own, empty when the preference holds none.
        final ArrayList<Integer> membershipList = loginTypeList == null ? new ArrayList<>() : new ArrayList<>(loginTypeList);
        activity.runOnUiThread(() -> NXPAccountMenuDialog.newInstance(activity, membershipList, listener).showDialog(activity, NXPAccountMenuDialog.TAG));
    }

    /**
     * The providers are made the first time a sign-in needs them.
     */
    private NXPProviderManager providers(@NonNull Activity activity) {
        NXPProviderManager providerManager = NXPProviderManager.getInstance();
        // The provider manager is initialized only while it has no context. Later activities reuse
        // the first initialization.
        if (providerManager.getApplicationContext() == null) {
            providerManager.initialize(activity);
        }
        return providerManager;
    }

    private void signIn(@NonNull final Activity activity, final int loginType, @NonNull final NPListener listener) {
        // A guest has no provider step. The toy server gets an empty ID and an empty password with
        // the session's stored credential.
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            signInToToy(new NXPProviderAuthenticationInfo(loginType, "", new char[0]), sessionManager.getAuthRequestCredential(), activity, listener);
            return;
        }

        NPAuthPlugin provider = providers(activity).getProvider(loginType);
        if (provider == null) {
            listener.onResult(new ToyLoginResult(NXToyErrorCode.PROVIDER_NOT_FOUND.getCode(), "Provider not found", "loginType:" + loginType));
            return;
        }

        // The decorated plugin is the one that adds the OTP step where the environment asks for
        // it. Plugins implementing NXPSignIn report a typed authentication info.
        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getDecoratedAuthPlugin(provider);
        if (authPlugin instanceof NXPSignIn) {
            ((NXPSignIn) authPlugin).signIn(activity, new NXPProviderAuthenticationListener() {
                @Override
                public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo) {
                    signInToToy(authenticationInfo, sessionManager.getAuthRequestCredential(), activity, listener);
                }

                @Override
                public void onFailure(@NonNull NXPAuthError error) {
                    listener.onResult(handleProviderError(error));
                }
            });
            return;
        }

        // Providers without NXPSignIn answer through the plugin login with a bundle.
        authPlugin.login(activity, (errorCode, errorMessage, bundle) -> {
            // E-mail and Arena sign in at the toy server in their own dialogs: their answer stands.
            NXPPendingAuthenticationInfo legacyInfo = bundle == null ? null : bundle.getParcelable(NPAuthPlugin.KEY_LEGACY_AUTH_INFO);
            // A legacy bundle is checked before the error code because its toy result carries its
            // own code. A failed legacy sign-in still goes through handleSignInResult and can
            // leave pending info.
            if (legacyInfo != null) {
                handleSignInResult(activity, legacyInfo.getProviderAuthenticationInfo(),
                        NXJsonUtil.fromObject(bundle.getString(NPAuthPlugin.KEY_TOY_RESULT), ToyLoginResult.class), listener);
                return;
            }
            if (errorCode != NXToyErrorCode.SUCCESS.getCode() || bundle == null) {
                // Only the plugin's cancel code is translated. Every other plugin code reaches the
                // listener as it is.
                int code = errorCode == NPAuthPlugin.CODE_USER_CANCEL ? NXToyErrorCode.LOGIN_USER_CANCELED.getCode() : errorCode;
                listener.onResult(new ToyLoginResult(code, errorMessage == null ? "" : errorMessage, ""));
                return;
            }
            // The token defaults to an empty string so that toCharArray has something to work on
            // when the bundle lacks it.
            String token = bundle.getString(NPAuthPlugin.KEY_ACCESSTOKEN, "");
            NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(loginType,
                    bundle.getString(NPAuthPlugin.KEY_ID), token.toCharArray(), bundle.getString(NPAuthPlugin.KEY_EMAIL));
            signInToToy(authInfo, sessionManager.getAuthRequestCredential(), activity, listener);
        });
    }

    /**
     * A provider failure that carries the provider's account data (an inactive account found by
     * the OTP step) is kept as pending authentication info.
     */
    @NonNull
    private ToyLoginResult handleProviderError(@NonNull NXPAuthError error) {
        // The result is built from the error in every case. Pending info is stored only when the
        // error carries the provider's account data.
        Object authInfo = error.dataSet.get(NXPAuthError.KEY_PROVIDER_AUTHENTICATION_INFO);
        if (authInfo instanceof NXPProviderAuthenticationInfo) {
            // A member type that is missing or not an Integer is stored as 0.
            Object memberType = error.dataSet.get(NXPAuthError.KEY_MEMBER_TYPE);
            sessionManager.onUpdatePendingAuthInfo(new NXPPendingAuthenticationInfo((NXPProviderAuthenticationInfo) authInfo,
                    (String) error.dataSet.get(NXPAuthError.KEY_MEMBER_ID),
                    (String) error.dataSet.get(NXPAuthError.KEY_USER_ID),
                    memberType instanceof Integer ? (Integer) memberType : 0,
                    error.errorCode));
        }
        return new ToyLoginResult(error.errorCode, error.errorText, error.errorDetail);
    }

    private void signInToToy(@NonNull final NXPProviderAuthenticationInfo authInfo, @NonNull NXPAuthRequestCredential credential,
                             @NonNull final Activity activity, @NonNull final NPListener listener) {
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        char[] password = authInfo.getPasswordChars();
        // A copy is kept for a pending state, whose resolution signs in again with the same data.
        final NXPProviderAuthenticationInfo keptInfo = authInfo.copy();
        NXToySignInRequest request = new NXToySignInRequest(credential, authInfo.getId(),
                password == null ? new char[0] : password, pref.getUUID(), pref.getUUID2(), authInfo.getLoginType(),
                new NXToySignInRequestOptionalBody(authInfo));
        // Wipes the caller's password once the request has been built. Callers that need the data
        // again pass a copy (see signInWithPendingAuthenticationInfo).
        authInfo.clearPasswordChars();

        NXToyRequestPostman.getInstance().postRequest(request, result -> handleSignInResult(activity, keptInfo, result, listener));
    }

    /**
     * Makes the session from a successful toy answer, or keeps the pending authentication info
     * for the answers that need one, then runs the additional terms consent.
     */
    private void handleSignInResult(@NonNull Activity activity, @NonNull NXPProviderAuthenticationInfo authInfo,
                                    @NonNull NXToyResult toyResult, @NonNull final NPListener listener) {
        // Every answer is tagged as a login, including one rebuilt from a legacy plugin bundle and
        // one from the recover request.
        toyResult.requestTag = NXToyRequestTag.Login.getValue();
        // Answers that are not a ToyLoginResult pass through unchanged. The session and the
        // pending info are left untouched.
        if (!(toyResult instanceof ToyLoginResult)) {
            listener.onResult(toyResult);
            return;
        }
        final ToyLoginResult loginResult = (ToyLoginResult) toyResult;
        ToyLoginResult.ResultSet resultSet = loginResult.result;

        // On failure the pending info is replaced only when the error maps to a pending state. Any
        // other error keeps whatever pending info an earlier attempt left.
        if (loginResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            NXPPendingAuthenticationInfo pendingInfo = makePendingAuthenticationInfo(authInfo, loginResult);
            if (pendingInfo != null) {
                sessionManager.onUpdatePendingAuthInfo(pendingInfo);
            }
            listener.onResult(loginResult);
            return;
        }

        NXPUpdatedUser.Builder builder = new NXPUpdatedUser.Builder()
                .setUserId(resultSet.guid)
                .setNpToken(resultSet.npToken)
                .setNpaCode(resultSet.npaCode)
                .setUserMasterKey(resultSet.umKey)
                .setLoginType(authInfo.getLoginType())
                .setLoginTermsList(resultSet.termsAgree)
                .setSessionToken(resultSet.sessionToken)
                .setEmail(authInfo.getEmail())
                .setExternalAuthId(authInfo.getId())
                .setExternalAuthToken(authInfo.getExternalAuthToken())
                .setName(authInfo.getName())
                .setSignInResultType(NXPSignInResultType.valueOf(resultSet.loginResultType));
        if (authInfo instanceof NXPKrpcProviderAuthenticationInfo) {
            // OTP users sign in again by their member number; the session manager keeps it as the
            // OTP user session.
            builder.setMemberSNForAutoSignIn(((NXPKrpcProviderAuthenticationInfo) authInfo).getMemberSNForAutoSignIn());
        }
        // Success resolves any pending state, so it is cleared before the new user becomes the
        // session.
        sessionManager.onUpdatePendingAuthInfo(null);
        sessionManager.onUpdateUser(builder.build());
        // authInfo here is the kept copy from signInToToy or the recover path. Its password is no
        // longer needed once the session holds the user.
        authInfo.clearPasswordChars();

        // the memory guard runs for the signed-in user (its token for the game's server needs it), then the terms
        kr.co.callalin.npaccount.security.NXPNgsm.getInstance().run(resultSet.npaCode, resultSet.guid, () -> agreeTermsIfHasAdditionalTerms(activity, resultSet.termsAgree, -1, termsResult -> {
            if (termsResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(loginResult);
                return;
            }
            // Leaving the required terms unagreed cancels the sign-in.
            logoutSilently(logoutResult -> {
                String message = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_logincancel);
                listener.onResult(new ToyLoginResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), message, message));
            });
        }));
    }

    @Nullable
    private NXPPendingAuthenticationInfo makePendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo authInfo, @NonNull ToyLoginResult loginResult) {
        ToyLoginResult.ResultSet resultSet = loginResult.result;
        // Four codes map to three shapes of pending info. Every other code gives null, and the
        // caller then stores nothing.
        switch (AuthErrorCode.convertIntErrorCodeToEnumErrorCode(loginResult.errorCode)) {
            case WithdrawalProcessingByTheUser:
                return new NXPPendingAuthenticationInfo(authInfo, resultSet.withdrawExpiresIn, loginResult.errorCode);
            case InactiveAccount:
                return new NXPPendingAuthenticationInfo(authInfo, resultSet.memberId, resultSet.guid, resultSet.memberType, loginResult.errorCode);
            case UsingNpsnUserNeedResolve:
            case NeedAuth:
                return new NXPPendingAuthenticationInfo(authInfo, resultSet.npSN, resultSet.guid, loginResult.errorCode);
            default:
                return null;
        }
    }

    /**
     * Resolves the pending state the last sign-in left: reactivates an inactive account or
     * recovers one whose withdrawal is in progress (each after the user confirms), or signs in as
     * the npsn user the server named.
     */
    public void signInWithPendingAuthenticationInfo(@NonNull final Activity activity, @NonNull final NPListener listener) {
        final NXPPendingAuthenticationInfo pendingInfo = sessionManager.getPendingAuthenticationInfo();
        if (pendingInfo == null) {
            listener.onResult(new ToyLoginResult(NXToyErrorCode.PENDING_AUTH_NOT_FOUND.getCode(), "Pending authentication info not found", ""));
            return;
        }
        final NXPProviderAuthenticationInfo authInfo = pendingInfo.getProviderAuthenticationInfo();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        // The switch keys on the error code stored with the pending info. Info kept by
        // handleProviderError carries the provider's error code, which reaches the default branch
        // unless it is one of these four.
        switch (AuthErrorCode.convertIntErrorCodeToEnumErrorCode(pendingInfo.getErrorCode())) {
            case InactiveAccount:
                confirm(activity, localeManager.getString(R.string.npres_reactivate_account_dialog_description),
                        localeManager.getString(R.string.npres_reactivate_account_dialog_positive_button_text),
                        () -> {
                            NXPReactivateAccountRequest request = new NXPReactivateAccountRequest(pendingInfo.getMemberId(), pendingInfo.getUserID(), pendingInfo.getMemberType());
                            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    listener.onResult(new ToyLoginResult(result.errorCode, result.errorText, result.errorDetail));
                                    return;
                                }
                                // A copy again: signInToToy wipes the password of what it gets.
                                // Passing the pending info's own object would leave nothing for a
                                // second attempt.
                                signInToToy(authInfo.copy(), sessionManager.getAuthRequestCredential(), activity, listener);
                            });
                        },
                        () -> {
                            String message = localeManager.getString(R.string.npres_reactivate_account_user_cancel_text);
                            listener.onResult(new ToyLoginResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), message, message));
                        });
                break;
            case WithdrawalProcessingByTheUser:
                confirm(activity, localeManager.getString(R.string.npres_recover_account_dialog_description),
                        localeManager.getString(R.string.npres_recover_account_dialog_positive_button_text),
                        () -> {
                            // The copy gets the recover request's password. handleSignInResult
                            // wipes it only when the recovery signs in successfully.
                            NXPProviderAuthenticationInfo info = authInfo.copy();
                            char[] password = info.getPasswordChars();
                            NXToyRecoverUserRequest request = new NXToyRecoverUserRequest(sessionManager.getAuthRequestCredential(),
                                    info.getId(), password == null ? new char[0] : password, info.getLoginType(),
                                    new NXToySignInRequestOptionalBody(info));
                            NXToyRequestPostman.getInstance().postRequest(request, result -> handleSignInResult(activity, info, result, listener));
                        },
                        () -> {
                            String message = localeManager.getString(R.string.npres_logincancel);
                            listener.onResult(new ToyLoginResult(NXToyErrorCode.RECOVERY_USER_CANCELED.getCode(), message, message));
                        });
                break;
            case UsingNpsnUserNeedResolve:
            case NeedAuth:
                // The server named the npsn user this provider account belongs to: sign in as it.
                signInToToy(authInfo.copy(), new NXPAuthRequestCredential(pendingInfo.getUserID(), ""), activity, listener);
                break;
            default:
                listener.onResult(new ToyLoginResult(NXToyErrorCode.PENDING_AUTH_NOT_FOUND.getCode(), "Pending authentication info not found", ""));
                break;
        }
    }

    private void confirm(@NonNull Activity activity, @NonNull String message, @NonNull String positiveText,
                         @NonNull Runnable onPositive, @NonNull Runnable onNegative) {
        final String cancelText = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_cancel);
        // Closing the dialog without a button also runs onNegative, so the listener still gets a
        // cancel result.
        activity.runOnUiThread(() -> new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, view -> onPositive.run())
                .setNegativeButton(cancelText, view -> onNegative.run())
                .setOnCancelListener(dialogInterface -> onNegative.run())
                .show());
    }

    /**
     * True for a login whose game platform connection is made with it: a Google sign-in used in
     * place of the game center (gcid) login.
     */
    public boolean isFastLogin(int loginType) {
        // Both conditions must hold: a Google login, and the preference set to exactly 1.
        return loginType == NXToyLoginType.LoginTypeGoogle.getValue()
                && NXToyCommonPreferenceController.getInstance().getGoogleSignInInsteadOfGcidLogin() == 1;
    }

    /**
     * Asks Facebook for the data access again when its connection has lapsed; the listener gets
     * the provider's answer (or success when nothing needed doing).
     */
    public void reauthorizeDataAccessUsingFacebook(@NonNull final Activity activity, @NonNull final NPListener listener) {
        final NPAuthPlugin facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if (facebook == null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.PROVIDER_NOT_FOUND.getCode(), "Facebook provider not found", ""));
            return;
        }
        facebook.isConnect(activity, (errorCode, errorMessage, bundle) -> {
            // Only a failed connection check leads to a new Facebook login. A live one answers
            // success at once.
            if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXToyResult());
                return;
            }
            facebook.login(activity, (loginCode, loginMessage, loginBundle) ->
                    listener.onResult(new NXToyResult(loginCode, loginMessage == null ? "" : loginMessage, "")));
        });
    }

    /**
     * Runs the terms consent when the given terms still hold a required term not agreed or an
     * optional one not answered; the listener gets success when nothing is left.
     */
    public void agreeTermsIfHasAdditionalTerms(@NonNull Activity activity, @Nullable List<NXToyTerm> termsAgree, int isPrivacyConsigned,
                                               @NonNull NPListener listener) {
        NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity, termsAgree, isPrivacyConsigned, listener,
                sessionManager::onUpdateToken);
    }

    /***********************************************************************************************
     * Sign out
     **********************************************************************************************/

    /**
     * Signs out on the server; on success the session and the providers' own sessions end too.
     */
    public void logout(@NonNull final Activity activity, @NonNull final NPListener listener) {
        final Context context = activity.getApplicationContext();
        NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutSVCRequest(), result -> {
            result.requestTag = NXToyRequestTag.Logout.getValue();
            // A failed server logout keeps the session and the providers' sessions. The listener
            // sees the server's answer either way.
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                clearSession(context);
            }
            listener.onResult(result);
        });
    }

    /**
     * Signs out without asking anything: the session ends whatever the server answers.
     */
    public void logoutSilently(@NonNull final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutSVCRequest(), result -> {
            // The context comes from the provider manager and may be null. In that case only the
            // session and the pending info are cleared.
            clearSession(NXPProviderManager.getInstance().getApplicationContext());
            // The listener always gets a fresh success result; the server's answer is dropped.
            NXToyResult logoutResult = new NXToyResult();
            logoutResult.requestTag = NXToyRequestTag.Logout.getValue();
            listener.onResult(logoutResult);
        });
    }

    private void clearSession(@Nullable Context context) {
        // The login type is read first, while the session still holds the signed-in user. It picks
        // the provider to close.
        int loginType = sessionManager.getSession().getType();
        sessionManager.onUpdatePendingAuthInfo(null);
        sessionManager.onUpdateUser(null);
        // Without a context, the provider and SNS connections stay open. The session is already
        // gone.
        if (context == null) {
            return;
        }
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (provider != null && provider.isConnected()) {
            provider.logout(context, null);
        }
        NXPSNSManager.getInstance().disconnectAll(context);
    }

    /***********************************************************************************************
     * User security info (OTP)
     **********************************************************************************************/

    /**
     * Security info of a provider account that signed in just now (KRPC, TPA).
     */
    public void getUserSecurityInfo(@NonNull Context context, @NonNull NXPProviderAuthenticationInfo authInfo,
                                    @NonNull String authIdentifier, @NonNull NPListener listener) {
        // The password is passed as it is and is not wiped here.
        NXPKrpcUserSecurityInfoBody body = new NXPKrpcUserSecurityInfoBody(authInfo.getLoginType(), authInfo.getId(),
                authInfo.getPasswordChars(), authInfo.getFbBizToken(), authIdentifier, NXPIdentifierUtil.getOtpDeviceIdentifier(context));
        postUserSecurityInfo(body, listener);
    }

    /**
     * Security info of the OTP user who signs in again by member number.
     */
    public void getUserSecurityInfo(@NonNull Context context, @NonNull String authIdentifier, long memberSN, @NonNull NPListener listener) {
        NXPKrpcUserSecurityInfoBody body = new NXPKrpcUserSecurityInfoBody(authIdentifier, NXPIdentifierUtil.getOtpDeviceIdentifier(context), memberSN);
        postUserSecurityInfo(body, listener);
    }

    /**
     * Security info of a provider account in the JPPC environment.
     */
    public void getUserSecurityInfo(int loginType, @Nullable String userId, @NonNull NPListener listener) {
        postUserSecurityInfo(new NXPJppcUserSecurityInfoBody(loginType, userId), listener);
    }

    /**
     * All three security info variants end in this one request, tagged GetUserSecurityInfo.
     */
    private void postUserSecurityInfo(@NonNull kr.co.callalin.npaccount.auth.request.model.UserSecurityInfoOptionalBodyInterface body,
                                      @NonNull NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetUserSecurityInfoRequest(body), result -> {
            result.requestTag = NXToyRequestTag.GetUserSecurityInfo.getValue();
            listener.onResult(result);
        });
    }

    /***********************************************************************************************
     * Account deletion
     **********************************************************************************************/

    /**
     * Deletes the signed-in account the way its environment does it (KRPC/TPA or Arena); the
     * session ends once the account is gone.
     */
    public void deleteAccount(@NonNull final Activity activity, @NonNull final NPListener listener) {
        Account account = NXPAccountFactory.getAccount(activity, NXPService.getInstance().getAuthenticationEnvironment());
        // An environment with no account implementation gets the not-supported withdrawal code and
        // a localized message.
        if (account == null) {
            String message = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_not_support_delete_nexon_account_message);
            listener.onResult(new NXToyResult(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, message, message,
                    NXToyRequestTag.UnregisterNexonMembership.getValue()));
            return;
        }
        account.delete(activity, error -> {
            // On any deletion error the session is kept.
            if (error != null) {
                listener.onResult(new NXToyResult(error.errorCode, error.errorText, error.errorDetail, NXToyRequestTag.UnregisterNexonMembership.getValue()));
                return;
            }
            // The session ends only after the account reports that it is gone.
            clearSession(activity.getApplicationContext());
            listener.onResult(new NXToyResult(0, "", "", NXToyRequestTag.UnregisterNexonMembership.getValue()));
        });
    }

    /**
     * The PC and mobile games the signed-in user has joined.
     */
    public void getServiceListByUser(int loginType, @NonNull NPListener listener) {
        // The result goes to the listener unchanged, and no request tag is set here.
        NXToyRequestPostman.getInstance().postRequest(new NXPGetJoinServiceListByNpsnRequest(loginType), listener::onResult);
    }

    /**
     * Shows the account deletion alert with the joined games and the environment's texts.
     */
    public void showAlertForAccountDeletion(@NonNull final Activity activity, @Nullable final List<NXPUserServiceInfo> mobileList,
                                            @Nullable final List<NXPUserServiceInfo> pcList, @NonNull final AccountDeletionAlertInfo alertInfo,
                                            @NonNull final AlertDialogCallback callback) {
        // The alert is built on the UI thread. Null game lists are handed to the dialog as they
        // are.
        activity.runOnUiThread(() -> {
            NXPAccountDeletionAlertDialog dialog = NXPAccountDeletionAlertDialog.newInstance(activity);
            dialog.setTitleText(alertInfo.getTitle());
            dialog.setHeaderText(alertInfo.getDescription());
            dialog.setHeaderWarningText(alertInfo.getWarningText());
            dialog.setUpdateIntervalText(alertInfo.getUpdateIntervalText());
            dialog.setCurrentPlayingGamesText(alertInfo.getCurrentPlayingGamesText());
            dialog.setFooterText(alertInfo.getQuestionText(), alertInfo.getHighlightedText());
            dialog.setPcPlayList(pcList);
            dialog.setMobilePlayList(mobileList);
            dialog.setPositiveButton(alertInfo.getConfirmButtonText(), callback::onClickPositiveButton);
            dialog.setNegativeButton(alertInfo.getCancelButtonText(), callback::onClickNegativeButton);
            dialog.showDialog(activity, NXPAccountDeletionAlertDialog.TAG);
        });
    }
}
