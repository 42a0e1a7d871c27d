/*
 * Exposes the same Naver login under a separate channel login type by delegating every call to a
 * wrapped NXPNaver. Only the provider code differs directly. signIn rebuilds a successful
 * authentication info with that code, so callers see the channel type rather than the Naver one,
 * while failures pass through unchanged. Because the NXPNaver instance is shared, both plugins
 * read the same OAuthLogin state and token.
 */
package kr.co.callalin.android.sns.naver;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NXPNaverChannel extends NPAuthPlugin implements NXPSignIn, NXPOAuth {


    /**
     * Supplied by the caller and used for all the real work. getServiceName returns its name, so
     * the channel and the plain plugin report the same service name.
     */
    private NXPNaver naver;

    public NXPNaverChannel(Context applicationContext, @NonNull NXPNaver naver) {
        super(applicationContext);
        this.naver = naver;
    }

    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener) {
        naver.getAccessToken(applicationContext, listener);
    }

    @Override
    public void getFriends(Context applicationContext, boolean isNew, NPAuthFriendsListener listener) {
        naver.getFriends(applicationContext, isNew, listener);
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNaverChannel.getValue();
    }

    @Override
    public String getServiceName() {
        return naver.getServiceName();
    }

    @Override
    public void getUserInfo(Context applicationContext, NPAuthListener listener) {
        naver.getUserInfo(applicationContext, listener);
    }

    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener) {
        naver.isConnect(applicationContext, listener);
    }

    @Override
    public boolean isConnected() {
        return naver.isConnected();
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // login() returns the profile bundle with the wrapped plugin's codes unchanged; only
        // signIn applies the channel login type.
        naver.login(activity, listener);
    }

    @Override
    public void logout(Context applicationContext, NPAuthListener listener) {
        naver.logout(applicationContext, listener);
    }

    @Override
    public void refreshAccessToken(@NonNull Context applicationContext, @NonNull RefreshAccessTokenCallback callback) {
        naver.refreshAccessToken(applicationContext, callback);
    }

    @Override
    public void signIn(@NonNull Activity activity, @NonNull final NXPProviderAuthenticationListener listener) {
        naver.signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onFailure(@NonNull NXPAuthError authError) {
                listener.onFailure(authError);
            }

            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo) {
                // UpdateBuilder starts from the Naver result and only the login type is changed,
                // so the id, token and email from NXPNaver stay as they were.
                listener.onSuccess(new NXPProviderAuthenticationInfo.UpdateBuilder(authenticationInfo)
                        .setLoginType(getProviderCode()).build());
            }
        });
    }
}
