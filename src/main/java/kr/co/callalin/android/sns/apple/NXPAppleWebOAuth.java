/*
 * Runs Apple ID sign-in inside an in-app web dialog and persists the result in private
 * SharedPreferences. signIn builds the login URL, registers handlers for a completion scheme and a
 * failure scheme, and shows the dialog. The page finishes by navigating to one of those schemes,
 * and the matching handler parses its query string. On success the handler decodes the ID token's
 * payload to get the user id and email, stores them with the token, reports through the pending
 * SignInCallback and closes the dialog. The callback and the dialog are shared state guarded by
 * lock, and each dispatch takes and clears the callback, so the pending callback hears at most one
 * result.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import org.json.JSONObject;

/**
 * 웹 화면을 통해 애플 로그인을 요청하고, 결과로 받은 정보를 저장합니다.
 */
public class NXPAppleWebOAuth implements NXPAppleOAuthInterface{

    /**
     * The ID token stored under these keys is what getAccessToken returns and what isConnected
     * tests.
     */
    private static final String APPLE_OAUTH_PREF_NAME = "nxpAppleSignInOAuthPreference";
    private static final String USER_ID_PREF_KEY_NAME = "nxpAppleSignInUserIdKey";
    private static final String ID_TOKEN_PREF_KEY_NAME = "nxpAppleSignInIdTokenKey";
    private static final String EMAIL_PREF_KEY_NAME = "nxpAppleSignInEmailKey";

    /**
     * The web page signals the end of the flow by navigating to one of these scheme URLs, and the
     * result travels in the query string.
     */
    private static final String APPLE_SIGN_IN_COMPLETE_SCHEME = "nexon://apple-sign-in/complete";
    private static final String APPLE_SIGN_IN_FAIL_SCHEME = "nexon://apple-sign-in/fail";

    /**
     * getSignInUrl fills the placeholders with the server URL, the client id and the URL-encoded
     * app id, in that order.
     */
    private static final String APPLE_SIGN_IN_WEB_URL = "%s/page/appleid/login/%s.nx?bundleid=%s";
    /**
     * The fail page sends this error value when the user cancels, and it maps to the
     * user-cancelled code. Any other value maps to the server-error code.
     */
    private static final String APPLE_SIGN_IN_USER_CANCELLED_MESSAGE = "user_cancelled_authorize";

    /**
     * Keys of the success bundle passed to SignInCallback.onSignIn; NXPAppleSignIn reads the
     * result with these same keys.
     */
    static final String KEY_ID_REFRESH_TOKEN = "refreshToken";
    static final String KEY_ID_EMAIL = "email";
    static final String KEY_ID_TOKEN = "idToken";
    static final String KEY_USERID = "userId";

    private final SharedPreferences preferences;
    private final NXToyLocaleManager localeManager;

    /**
     * Guards the take-and-clear of signInCallback and appleSignInWebDialog, so a result is
     * delivered at most once and a dialog is dismissed at most once.
     */
    private final Object lock = new Object();
    @Nullable
    private SignInCallback signInCallback;
    @Nullable
    private NXPWebDialog appleSignInWebDialog;

    public NXPAppleWebOAuth(@NonNull Context context) {
        this.preferences = context.getSharedPreferences(APPLE_OAUTH_PREF_NAME, Context.MODE_PRIVATE);
        this.localeManager = NXToyLocaleManager.getInstance(context);
    }

    private NXPWebSchemeActionListener createSchemeActionForFail() {
        return ((url, queryString) -> {
            // If the error parameter is missing or empty, the localized parsing-failure message is
            // used, and because that is not the cancel string the code becomes server error. For
            // example, "error=user_cancelled_authorize" yields the user-cancelled code, while
            // "error=invalid" yields the server-error code with the message "invalid".
            Map<String, String> keyValues = NXStringUtil.parseQueryString(queryString);
            String errorMessage = keyValues.get("error");
            if (NXStringUtil.isNullOrEmpty(errorMessage)) {
                errorMessage = localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed);
            }

            int errorCode = APPLE_SIGN_IN_USER_CANCELLED_MESSAGE.equals(errorMessage) ?
                            NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode() :
                            NXToyErrorCode.APPLE_AUTH_SERVER_ERROR.getCode();

            // The result is dispatched before the dialog is dismissed. Because the dispatch clears
            // the callback, a later dispatch from the close listener finds none and reports
            // nothing.
            dispatchFailResult(
                    errorCode,
                    errorMessage
            ); // 웹에서 애플 로그인을 실패한 경우는 사용자가 취소했거나, 서버 에러
            dismissSignInWebDialog();
            return;
        });
    }

    private NXPWebSchemeActionListener createSchemeActionForSucceed() {
        return ((url, queryString) -> {
            ToyLog.dd("queryString received");
            // The token parameter should hold JSON with id_token and refresh_token. A missing
            // parameter becomes "", which JSONObject rejects, and the catch below absorbs that
            // error.
            Map<String, String> dataDict = NXStringUtil.parseQueryString(queryString);
            String userId = null;
            String email = null;
            String idToken = null;
            String refreshToken = null;
            try {
                JSONObject json = new JSONObject(NXStringUtil.getOrEmpty(dataDict.get("token")));
                // getString throws when a key is missing, which skips the rest of the parsing.
                idToken = json.getString("id_token");
                refreshToken = json.getString("refresh_token");
                // The user id comes from the "sub" claim and the email from the "email" claim of
                // the decoded payload; each defaults to "".
                JSONObject encodedUser = parseUserJson(idToken);
                if (encodedUser != null) {
                    userId = encodedUser.optString("sub", "");
                    email = encodedUser.optString("email", "");
                }
            } catch (Exception e) {
                // Any parse failure leaves the fields null. The check below then handles it,
                // instead of the exception escaping the scheme handler.
                ToyLog.e("appleOAuth queryString parse exception. message:" + e.getMessage());
            }

            // Email may be empty, but the user id, ID token and refresh token are all required.
            // The refresh token goes into the result bundle but is not persisted.
            if (NXStringUtil.isNullOrEmpty(userId) ||
                    NXStringUtil.isNullOrEmpty(idToken) ||
                    NXStringUtil.isNullOrEmpty(refreshToken)) {
                dispatchFailResult(
                        NXToyErrorCode.APPLE_AUTH_PARSE_ERROR.getCode(),
                        localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed)
                );
                dismissSignInWebDialog();
                return;
            }

            // apply writes to disk asynchronously but updates the in-memory values at once, so the
            // getters see the new session as soon as the callback runs.
            preferences
                    .edit()
                    .putString(USER_ID_PREF_KEY_NAME, userId)
                    .putString(ID_TOKEN_PREF_KEY_NAME, idToken)
                    .putString(EMAIL_PREF_KEY_NAME, email)
                    .apply();

            Bundle loginResult = new Bundle();
            loginResult.putString(KEY_USERID, userId);
            loginResult.putString(KEY_ID_EMAIL, email);
            loginResult.putString(KEY_ID_REFRESH_TOKEN, refreshToken);

            dispatchSignInResult(loginResult);
            dismissSignInWebDialog();
        });
    }

    /**
     * The reference is taken and cleared under the lock, so each dialog is dismissed at most once.
     */
    private void dismissSignInWebDialog() {
        synchronized (lock) {
            NPDialogBase dialog = appleSignInWebDialog;
            appleSignInWebDialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void dispatchFailResult(int errorCode, String message) {
        synchronized (lock) {
            // Reading and nulling the callback in one locked block lets only the first of any
            // competing results reach the caller. The callback itself runs while the lock is held.
            SignInCallback callback = signInCallback;
            signInCallback = null;
            if (callback != null) {
                callback.onFailed(errorCode, message);
            }
        }
    }

    private void dispatchSignInResult(Bundle loginResult) {
        synchronized (lock) {
            SignInCallback callback = signInCallback;
            signInCallback = null;
            if (callback != null) {
                callback.onSignIn(loginResult);
            }
        }
    }

    /**
     * Returns null only if UTF-8 encoding is unsupported; signIn treats null as an internal error.
     */
    @Nullable
    private String getSignInUrl() {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();

        String encodedAppId;
        try {
            // The app id is a query parameter value, so it is URL-encoded; for example, "my app"
            // becomes "my+app".
            encodedAppId = URLEncoder.encode(NXToyCommonPreferenceController.getInstance().getAppId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ToyLog.e("appleSignIn getSignInUrl exception", "error", e.toString());
            return null;
        }

        return String.format(
                APPLE_SIGN_IN_WEB_URL,
                config.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt),
                config.getClientId(),
                encodedAppId
        );
    }

    @Nullable
    private JSONObject parseUserJson(@Nullable String idToken) {
        if (NXStringUtil.isNullOrEmpty(idToken)) {
            return null;
        }

        try {
            String[] idTokenSet = idToken.split("\\.");
            if (idTokenSet.length < 2) {
                ToyLog.e("appleSignIn encodedUser parse failed", "error", "idTokenSet is invalid");
                return null;
            }

            String encodedUser = idTokenSet[1];
            return new JSONObject(NXStringUtil.base64DecodeStr(encodedUser));
        } catch (Exception e) {
            ToyLog.e("appleSignIn encodedUser parse failed", "error", e.toString());
            return null;
        }
    }

    @Override
    @Nullable
    public String getAccessToken() {
        // The ID token doubles as the access token. It is null before any successful sign-in and
        // after signOut.
        return preferences.getString(ID_TOKEN_PREF_KEY_NAME, null);
    }

    @Override
    public String getEmail() {
        return preferences.getString(EMAIL_PREF_KEY_NAME, null);
    }

    @Override
    @Nullable
    public String getUserId() {
        return preferences.getString(USER_ID_PREF_KEY_NAME, null);
    }

    @Override
    public boolean isConnected() {
        // Depends only on the stored token, not on whether a sign-in dialog is open.
        return NXStringUtil.isNotEmpty(getAccessToken());
    }

    @Override
    public void signIn(@NonNull Activity context, @Nullable final SignInCallback signInCallback) {
        // A second attempt gets the in-progress failure directly on its own callback, while the
        // pending callback is kept and still waits for the first attempt's result.
        if (appleSignInWebDialog != null) {
            if (signInCallback != null) {
                signInCallback.onFailed(
                        NXToyErrorCode.APPLE_AUTH_ALREADY_IN_PROGRESS.getCode(),
                        localeManager.getString(R.string.npres_auth_apple_sign_in_already_in_progress));
            }
            return; // 화면이 켜져 있는 상태에서는 최초 요청이 끝나기 전까지, 중복해서 로그인 진행이 불가능함
        }

        // Stored before the URL is built, so the dispatchFailResult below can reach it.
        this.signInCallback = signInCallback;

        String url = getSignInUrl();
        // When the URL cannot be built, no dialog is created, so appleSignInWebDialog stays null
        // and a later signIn can try again.
        if (NXStringUtil.isNullOrEmpty(url)) {
            dispatchFailResult(
                    NXToyErrorCode.APPLE_AUTH_INTERNAL_ERROR.getCode(),
                    localeManager.getString(R.string.npres_auth_apple_internal_logic_error));
            return;
        }

        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setTitle(localeManager.getString(R.string.npres_auth_sign_in_with_apple_webview_title));
        // Binds the completion and failure scheme URLs to their handlers.
        webInfo.addSchemeAction(APPLE_SIGN_IN_COMPLETE_SCHEME, createSchemeActionForSucceed());
        webInfo.addSchemeAction(APPLE_SIGN_IN_FAIL_SCHEME, createSchemeActionForFail());

        this.appleSignInWebDialog = NXPWebDialog.newInstance(context, webInfo);
        // Closing the dialog reports a user cancellation. If a scheme handler has already
        // dispatched, the callback is null and nothing is reported twice.
        appleSignInWebDialog.setCloseListener((NXToyCloseResult result) -> {
            // 사용자가 웹 화면을 닫은 경우 - 사용자 취소
            dispatchFailResult(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), "user canceled");
            appleSignInWebDialog = null;
        });
        appleSignInWebDialog.showDialog(context, "NXPWebDialog");
    }

    @Override
    public void signOut() {
        // Removes the three stored values and touches nothing else.
        preferences
                .edit()
                .remove(USER_ID_PREF_KEY_NAME)
                .remove(ID_TOKEN_PREF_KEY_NAME)
                .remove(EMAIL_PREF_KEY_NAME)
                .apply();
    }
}
