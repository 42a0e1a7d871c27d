package kr.co.callalin.android.sns.twitter;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Twitter plugin. The provider manager makes it only when the twitter4j library is present; this
 * build carries none, so every call answers TWITTER_NOT_ENABLED.
 */
public class NPTwitter extends NPAuthPlugin {
    public static final String SERVICE_NAME = "twitter";

    public NPTwitter(Activity activity) {
        super(activity.getApplicationContext());
    }

    /**
     * Every listener-based call ends here; a null listener gets nothing.
     */
    private static void notEnabled(NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "twitter is not enabled", null);
        }
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeTwitter.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public boolean isConnected() {
        // Always false, so callers that check this skip the plugin without any listener call.
        return false;
    }

    @Override
    public void isConnect(Context context, NPAuthListener authListener) {
        notEnabled(authListener);
    }

    @Override
    public void login(Activity activity, NPAuthListener authListener) {
        notEnabled(authListener);
    }

    @Override
    public void logout(Context context, NPAuthListener authListener) {
        notEnabled(authListener);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener authListener) {
        notEnabled(authListener);
    }

    @Override
    public void getFriends(Context context, boolean addition, NPAuthFriendsListener listener) {
        if (listener != null) {
            // No list, and the more-pages flag is false.
            listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "twitter is not enabled", false, null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener authListener) {
        notEnabled(authListener);
    }
}
