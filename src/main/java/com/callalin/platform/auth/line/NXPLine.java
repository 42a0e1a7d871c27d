/*
 * Adapts the LINE Android SDK to the app's sign-in plugin contracts: it opens LINE's login screen,
 * turns the returned credential, profile and ID token into a Bundle of KEY_* strings, and reports
 * back through listeners. The constructor reads the login channel id from app config and builds
 * one LineApiClient that every later SDK call uses. Each SDK network call runs on a newly started
 * thread, and each listener result is posted to the main handler. Calls share two pieces of state:
 * the in-memory access token that isConnected checks, and the email cached in private
 * SharedPreferences, which a failed verification, token fetch or profile fetch clears. signIn
 * wraps login and refreshAccessToken wraps getAccessToken, turning their Bundles into typed
 * results.
 */
package com.callalin.platform.auth.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

public class NXPLine extends NPAuthPlugin implements NXPSignIn, NXPOAuth {

    /**
     * Links verifyToken to its callers; both methods are invoked on the worker thread that
     * verifyToken starts, not on the main thread.
     */
    private interface VerifyTokenResponseCallback {
        void onSuccess();
        void onFailure(int errorCode, String errorMessage);
    }

    public static final String SERVICE_NAME = "line";

    /**
     * Key for the email taken from the login ID token; the profile response carries no email, so
     * getUserInfo can only report what login stored here.
     */
    private static final String EMAIL_PREF_KEY_NAME = "nxpLINESignInEmailKey";

    private static final String LINE_OAUTH_PREF_NAME = "nxpLINEPreference";

    /**
     * Used both to register the result callback and to start the login activity; the callback
     * ignores results carrying any other request code.
     */
    private static final int REQUEST_CODE_SIGN_IN = 94000;

    private final @NonNull SharedPreferences preferences;
    private final @NonNull LineApiClient lineApiClient;
    private final String loginChannelId;

    /**
     * Token string from the last successful login or token fetch; it is null before any of these
     * and after clearUserInfo, which makes isConnected false. It is not persisted, so a new
     * instance starts with null until a fetch succeeds.
     */
    private String currentAccessToken;

    private final NPActivityResultManager activityResultManager = NPActivityResultManager.getInstance();

    /**
     * Throws IllegalArgumentException when NXStringUtil.isNull reports the configured channel id
     * as missing, so any built instance holds a channel id that is passed both to the API client
     * and to every login intent.
     */
    public NXPLine(Context context) throws Exception {
        super(context);

        preferences = context.getSharedPreferences(LINE_OAUTH_PREF_NAME, Context.MODE_PRIVATE);

        loginChannelId = NXPApplicationConfigManager.getInstance().getLineLoginChannelId();

        if (NXStringUtil.isNull(loginChannelId)) {
            throw new IllegalArgumentException("LINE Login ChannelId CHECK!");
        }

        String logMessage = "NXPLine(Context), LineLoginChannelId:" + loginChannelId;
        ToyLog.it(NXToyIntegrationTestCode.ActivateLine, logMessage);

        lineApiClient = new LineApiClientBuilder(context, loginChannelId).build();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public boolean isConnected() {
        // Checks only the in-memory token with no network call; isConnect asks the server instead.
        return NXStringUtil.isNotBlank(currentAccessToken);
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeLine.getValue();
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // Registered before startActivityForResult so the result coming back from LINE's login
        // screen finds its handler under the same request code.
        activityResultManager.registerActivityResultCallback(REQUEST_CODE_SIGN_IN, (requestCode, resultCode, data) -> {
            if (requestCode != REQUEST_CODE_SIGN_IN) {
                return;
            }
            // Stays null on every failure path, so listeners get a Bundle only when credential,
            // profile and ID token all came back.
            Bundle providerResult = null;


            if (resultCode == Activity.RESULT_OK) {
                // The SUCCESS branch sets no field here, so on success the dispatched code and
                // detail are NXToyResult's own defaults, which signIn compares against SUCCESS.
                final NXToyResult nxToyResult = new NXToyResult();
                final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

                switch (result.getResponseCode()) {
                    case SUCCESS:
                        final LineCredential lineCredential = result.getLineCredential();
                        final LineProfile lineProfile = result.getLineProfile();
                        final LineIdToken lineIdToken = result.getLineIdToken();

                        // Each object supplies one value: the credential gives the token, the
                        // profile the user id, and the ID token the email. If any is null the
                        // login is reported as LINE_UNKNOWN_ERROR.
                        if (lineCredential != null && lineProfile != null && lineIdToken != null) {
                            currentAccessToken = lineCredential.getAccessToken().getTokenString();

                            String email = lineIdToken.getEmail();
                            // Cached so getUserInfo can return it later; a null email is passed
                            // through as is.
                            setEmail(email);

                            providerResult = new Bundle();
                            providerResult.putString("KEY_ID", lineProfile.getUserId());
                            providerResult.putString("KEY_ACCESSTOKEN", currentAccessToken);
                            providerResult.putString("KEY_EMAIL", email);

                        } else {
                            nxToyResult.errorCode = NXToyErrorCode.LINE_UNKNOWN_ERROR.getCode();
                            nxToyResult.errorDetail = "LINE Login failed due to internal error in LINE SDK.";
                            ToyLog.e(String.format("LINE Login Result UNKNOWN ERROR : code:%s, credential:%s, profile:%s, lineIdToken:%s", result.getResponseCode(), lineCredential, lineProfile, lineIdToken));
                        }
                        break;
                    // An authentication agent error is reported with the same user-canceled code
                    // as an explicit cancel, with the actual response code kept in the detail
                    // text.
                    case AUTHENTICATION_AGENT_ERROR:
                    case CANCEL:
                        final LineApiError canceledError = result.getErrorData();

                        nxToyResult.errorCode = NXToyErrorCode.LINE_LOGIN_USER_CANCELED.getCode();
                        nxToyResult.errorDetail = String.format("LINE Login canceled by user. code:%s, error:%s.",
                                result.getResponseCode(), canceledError);
                        break;
                    case NETWORK_ERROR:
                        final LineApiError networkError = result.getErrorData();

                        nxToyResult.errorCode = NXToyErrorCode.LINE_NETWORK_ERROR.getCode();
                        nxToyResult.errorDetail = "LINE Login failed due to network error.";
                        ToyLog.e(String.format("LINE Login Result NETWORK ERROR : code:%s, error:%s", result.getResponseCode(), networkError));
                        break;
                    default:
                        final LineApiError error = result.getErrorData();

                        nxToyResult.errorCode = NXToyErrorCode.LINE_LOGIN_FAILED.getCode();
                        nxToyResult.errorDetail = String.format("LINE Login failed. code:%s, error:%s.", result.getResponseCode(), error);
                        ToyLog.e(String.format("LINE Login Result FAILED ERROR : code:%s, error:%s", result.getResponseCode(), error));
                        break;
                }

                dispatchAuthResult(listener, nxToyResult.errorCode, nxToyResult.errorDetail, providerResult);

            } else {
                // Any result code other than RESULT_OK lands here with a fixed code and no Bundle,
                // without reading the intent data.
                dispatchAuthResult(listener, 90202, "Illegal response.", null);
            }
        });

        // The OC_EMAIL scope is what lets the returned ID token carry the email read in the
        // callback; OPENID_CONNECT is needed for an ID token at all.
        final Intent signInIntent = LineLoginApi.getLoginIntent(
                activity.getApplicationContext(),
                loginChannelId,
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.OPENID_CONNECT, Scope.PROFILE, Scope.OC_EMAIL)).build());
        activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // The client call blocks, so it runs off the caller's thread. Its response is ignored, so
        // local token and email are cleared and SUCCESS is reported whatever the server answered.
        startApiWorkerThread(() -> {
            lineApiClient.logout();
            clearUserInfo();

            if (listener != null) {
                dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, null);
            }
        });
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        // Returns without any request, since the result would have no receiver.
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        startApiWorkerThread(() -> {
            // Both requests finish before either is checked; a token failure is reported ahead of
            // a profile failure, and either failure clears the stored token and email.
            final LineApiResponse<LineAccessToken> accessTokenResponse = lineApiClient.getCurrentAccessToken();
            final LineApiResponse<LineProfile> lineProfileResponse = lineApiClient.getProfile();

            if (!accessTokenResponse.isSuccess()) {
                clearUserInfo();
                final String message = String.format("Failed to get access token. code:%s, error:%s.",
                        accessTokenResponse.getResponseCode(), accessTokenResponse.getErrorData());
                dispatchAuthResult(listener, NXToyErrorCode.LINE_GET_TOKEN_FAILED.getCode(), message, null);

            } else if (!lineProfileResponse.isSuccess()) {
                clearUserInfo();
                final String message = String.format("Failed to get profile. code:%s, error:%s.",
                        lineProfileResponse.getResponseCode(), lineProfileResponse.getErrorData());
                dispatchAuthResult(listener, NXToyErrorCode.LINE_GET_PROFILE_FAILED.getCode(), message, null);

            } else {
                final LineProfile lineProfile = lineProfileResponse.getResponseData();
                currentAccessToken = accessTokenResponse.getResponseData().getTokenString();

                // pack user info into result
                final Bundle providerInfo = new Bundle();
                providerInfo.putString("KEY_ID", lineProfile.getUserId());
                // Read from preferences rather than the profile; null if no login stored one or
                // after clearUserInfo ran.
                providerInfo.putString("KEY_EMAIL", getEmail());
                providerInfo.putString("KEY_PERSON_NAME", lineProfile.getDisplayName());
                // A missing picture URL becomes an empty string so the key is never absent or
                // null.
                providerInfo.putString("KEY_PICTURE_URL", lineProfile.getPictureUrl() != null ? lineProfile.getPictureUrl().toString() : "");
                providerInfo.putString("KEY_ACCESSTOKEN", currentAccessToken);

                dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", providerInfo);
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean refresh, NPAuthFriendsListener listener) {
        if (listener != null) {
            // Friend lists are not supported; the answer is a fixed code with no list, and a null
            // listener gets nothing.
            listener.onResult(90200, "not supported", false, null);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // Unlike isConnected this asks the server; on failure verifyToken has already cleared the
        // token and email before the code reaches the listener.
        verifyToken(new VerifyTokenResponseCallback() {
            @Override
            public void onSuccess() {
                dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, null);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dispatchAuthResult(listener, errorCode, errorMessage, null);
            }
        });
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        // Verifying first means a rejected token yields LINE_NOT_CONNECTED; the follow-up fetch
        // then runs on the same worker thread as the verification.
        verifyToken(new VerifyTokenResponseCallback() {
            @Override
            public void onSuccess() {
                final LineApiResponse<LineAccessToken> accessTokenResponse = lineApiClient.getCurrentAccessToken();

                if (!accessTokenResponse.isSuccess()) {
                    clearUserInfo();
                    final String message = String.format("Failed to get access token. code:%s, error:%s.",
                            accessTokenResponse.getResponseCode(), accessTokenResponse.getErrorData());
                    dispatchAuthResult(listener, NXToyErrorCode.LINE_GET_TOKEN_FAILED.getCode(), message, null);
                } else {
                    currentAccessToken = accessTokenResponse.getResponseData().getTokenString();

                    final Bundle providerInfo = new Bundle();
                    providerInfo.putString("KEY_ACCESSTOKEN", currentAccessToken);

                    dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, providerInfo);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dispatchAuthResult(listener, errorCode, errorMessage, null);
            }
        });
    }

    /**
     * Runs the check on a new thread and calls back there. On failure it clears token and email,
     * then reports LINE_NOT_CONNECTED with the SDK's response code and error in the message.
     */
    public void verifyToken(@NonNull VerifyTokenResponseCallback callback) {
        startApiWorkerThread(() -> {
            final LineApiResponse result = lineApiClient.verifyToken();

            if (result.isSuccess()) {
                callback.onSuccess();

            } else {
                clearUserInfo();
                final String message = String.format("Line is not connected. Failed to verify token. code:%s, error:%s.",
                        result.getResponseCode(), result.getErrorData());

                callback.onFailure(NXToyErrorCode.LINE_NOT_CONNECTED.getCode(), message);
            }
        });
    }

    @Override
    public void signIn(@NonNull final Activity activity, @NonNull final NXPProviderAuthenticationListener listener) {
        // Non-success codes become an NXPAuthError with the detail used for both message fields;
        // success unpacks the login Bundle into typed sign-in info.
        login(activity, (errorCode, errorDetail, result) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onFailure(new NXPAuthError(errorCode, errorDetail, errorDetail));
                return;
            }

            final String providerId = result.getString("KEY_ID");
            // The empty default keeps toCharArray from failing when the Bundle lacks a token.
            final String accessToken = result.getString("KEY_ACCESSTOKEN", "");
            final String email = result.getString("KEY_EMAIL");

            ToyLog.d("line id:" + providerId + " , pw:pw , email:" + NXStringUtil.getMaskedEmail(email));

            listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeLine.getValue(), providerId, accessToken.toCharArray(), email));
        });
    }

    @Override
    public void refreshAccessToken(@NonNull final Context context, @NonNull final RefreshAccessTokenCallback callback) {
        // Goes through getAccessToken, so every refresh first verifies with the server; on failure
        // the message fills both error fields of the callback.
        getAccessToken(context, (errorCode, errorMessage, result) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                callback.onFailure(errorCode, errorMessage, errorMessage);
                return;
            }

            callback.onSuccess(result.getString("KEY_ACCESSTOKEN", ""));
        });
    }

    /**
     * Called from worker threads as well as the login callback; only the email key is removed from
     * preferences, other keys stay.
     */
    private void clearUserInfo() {
        currentAccessToken = null;
        preferences.edit().remove(EMAIL_PREF_KEY_NAME).apply();
    }

    /**
     * Each call gets its own unpooled thread, so concurrent requests run independently with no
     * ordering between their results.
     */
    private void startApiWorkerThread(Runnable runBlock) {
        new Thread(runBlock).start();
    }

    /**
     * Posting to the main handler means listeners always run on the main thread whatever thread
     * the result came from; a null listener makes the posted task do nothing.
     */
    private void dispatchAuthResult(@Nullable final NPAuthListener listener, final int errorCode, @Nullable final String errorMessage, @Nullable final Bundle result) {
        NXActivityUtil.getMainHandler().post(() -> {
            if (listener != null) {
                listener.onResult(errorCode, errorMessage, result);
            }
        });
    }

    @Nullable
    private String getEmail() {
        // Returns null when no email was stored or it was removed.
        return preferences.getString(EMAIL_PREF_KEY_NAME, null);
    }

    private void setEmail(@Nullable String email) {
        preferences.edit().putString(EMAIL_PREF_KEY_NAME, email).apply();
    }
}
