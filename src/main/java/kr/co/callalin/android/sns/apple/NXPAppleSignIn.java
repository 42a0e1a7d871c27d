/*
 * Adapts the web-based Apple ID sign-in to the plugin's listener-based auth contract and to the
 * NXPSignIn provider interface. The query methods read the stored session through appleOAuth and
 * report through NPAuthListener.onResult with an error code, a message and an optional Bundle
 * keyed by "KEY_*" strings. login starts the web flow and renames the keys of its SignInCallback
 * result to those bundle keys. signIn wraps login and turns that bundle into an
 * NXPProviderAuthenticationInfo. logout clears the stored session and then reports success.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NXPAppleSignIn extends NPAuthPlugin implements NXPSignIn {

    /**
     * The only source of session state here; the constructor creates the web implementation, so
     * every getter below reads what the last successful web sign-in stored.
     */
    private final NXPAppleOAuthInterface appleOAuth;

    private static final String SERVICE_NAME = "apple";
    public NXPAppleSignIn(Context context) {
        super(context);
        appleOAuth = new NXPAppleWebOAuth(context);
    }

    @Override
    public void getAccessToken(Context paramContext, NPAuthListener paramNPISNSListener) {
        // With no listener there is nowhere to report, so the call only logs and returns.
        if(paramNPISNSListener == null){
            ToyLog.d("listener parameter is null");
            return;
        }
        // The stored ID token serves as the access token. Null or empty means no session, which is
        // reported with the access-token failure code, not the not-connected code that getUserInfo
        // uses.
        String accessToken = appleOAuth.getAccessToken();
        if(NXStringUtil.isNullOrEmpty(accessToken)){
            paramNPISNSListener.onResult(NXToyErrorCode.APPLE_AUTH_GET_ACCESSTOKEN_FAILED.getCode(), "failed to get accessToken", null);

        }else{
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ACCESSTOKEN",accessToken );
            paramNPISNSListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
        }
    }

    @Override
    public void getFriends(Context paramContext, boolean paramBoolean, NPAuthFriendsListener paramNPISNSFriendsListener) {
        if(paramNPISNSFriendsListener != null){
            // Friends are not supported: the listener gets code 90200, the message "not
            // supported", false and no data. A null listener gets nothing.
            paramNPISNSFriendsListener.onResult(90200,"not supported",false, null );
        }
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeApple.getValue();
    }

    @Override
    public void getUserInfo(Context paramContext, NPAuthListener paramNPISNSListener) {
        if(paramNPISNSListener == null){
            ToyLog.d("listener parameter is null");
            return;
        }


        // Connection is judged by the same stored token. A missing email or user id becomes an
        // empty string, so those bundle keys never hold null; for example, a session with no
        // stored email yields KEY_EMAIL "".
        String accessToken = appleOAuth.getAccessToken();
        if(NXStringUtil.isNullOrEmpty(accessToken)){
            paramNPISNSListener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(),"appleID not connected",  null);
        }else{
            String storedEmail = appleOAuth.getEmail();
            String email = storedEmail != null ? storedEmail : "";
            String storedUserId = appleOAuth.getUserId();
            String userId = storedUserId != null ? storedUserId : "";

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ID", userId);
            bundle.putString("KEY_ACCESSTOKEN",accessToken );
            bundle.putString("KEY_EMAIL", email);

            paramNPISNSListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener npAuthListener) {
        if(npAuthListener == null){
            ToyLog.d("listener parameter is null");
            return;
        }
        // Delegates to isConnected, which is true only when the stored token is non-empty.
        if(isConnected()){
            npAuthListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }else{
            npAuthListener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(),"appleID not connected",  null);
        }
    }

    @Override
    public boolean isConnected() {
        return appleOAuth.isConnected();
    }

    @Override
    public void login(Activity paramActivity, final NPAuthListener paramNPISNSListener) {
        // Renames the web flow's userId, email and refreshToken entries to KEY_ID, KEY_EMAIL and
        // KEY_REFRESH_TOKEN. Email and refresh token default to "" when absent, but the user id
        // may be null. With a null listener the sign-in still runs and stores its result, and the
        // outcome is dropped.
        appleOAuth.signIn(paramActivity, new SignInCallback() {
            @Override
            public void onSignIn(@NonNull Bundle signInResult) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", signInResult.getString(NXPAppleWebOAuth.KEY_USERID));
                bundle.putString("KEY_EMAIL", signInResult.getString(NXPAppleWebOAuth.KEY_ID_EMAIL, ""));
                bundle.putString("KEY_REFRESH_TOKEN", signInResult.getString(NXPAppleWebOAuth.KEY_ID_REFRESH_TOKEN, ""));

                if(paramNPISNSListener != null){
                    paramNPISNSListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }
            }

            @Override
            public void onFailed(int errorCode, @NonNull String message) {
                // Failures pass the web flow's error code and message through unchanged.
                if(paramNPISNSListener != null){
                    paramNPISNSListener.onResult(errorCode, message, null);
                }
            }
        });
    }

    @Override
    public void logout(Context paramContext, NPAuthListener paramNPISNSListener) {
        // Only the locally stored values are removed, and that step has no failure path here, so
        // success is reported unconditionally.
        appleOAuth.signOut();

        if(paramNPISNSListener != null){
            paramNPISNSListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void signIn(@NonNull Activity activity, @NonNull final NXPProviderAuthenticationListener nxpProviderAuthenticationListener) {
        // Any code other than SUCCESS becomes an NXPAuthError, with the message used for both text
        // fields. On success login always supplies a bundle, so data is not null here.
        login(activity, (errorCode, message, data) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                nxpProviderAuthenticationListener.onFailure(new NXPAuthError(errorCode, message, message));
            } else {
                String loginId = data.getString("KEY_ID");
                String email = data.getString("KEY_EMAIL");
                String refreshToken = data.getString("KEY_REFRESH_TOKEN", "");

                // Built from the Apple login type, the login id, an empty char array and the
                // email. The refresh token is then added through UpdateBuilder; it defaults to ""
                // and so is never null.
                NXPProviderAuthenticationInfo providerAuthenticationInfo =
                        new NXPProviderAuthenticationInfo(
                                NXToyLoginType.LoginTypeApple.getValue(),
                                loginId,
                                "".toCharArray(),
                                email
                        );
                nxpProviderAuthenticationListener.onSuccess(
                        new NXPProviderAuthenticationInfo.UpdateBuilder(providerAuthenticationInfo)
                        .setRefreshToken(refreshToken)
                        .build()
                );
            }
        });
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
