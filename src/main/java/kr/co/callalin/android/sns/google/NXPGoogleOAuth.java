/*
 * Google sign-in provider for the shared AppAuth-based OAuth flow. After the token exchange,
 * fetchUserInfo calls the userinfo endpoint from the discovery document with the access token as a
 * Bearer header. It takes the "sub" claim as the account ID and the ID token's characters as the
 * password. The result goes to resultListener once, on the UI thread. Client ID and redirect URL
 * come from the app config, the secret is empty and the token endpoint goes through address().
 */
package kr.co.callalin.android.sns.google;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import kr.co.callalin.android.sns.NXPOAuthProvider;

import net.openid.appauth.TokenResponse;

import okio.Okio;

public class NXPGoogleOAuth extends NXPOAuthProvider {

    /**
     * Userinfo claim used as the account ID.
     */
    private final String GOOGLE_SUB_KEY = "sub";

    public NXPGoogleOAuth(int providerType) {
        super(providerType, "https://accounts.google.com");
    }

    @Override
    protected void fetchUserInfo(@NonNull final TokenResponse response) {
        if (resultListener == null) {
            return;
        }
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The endpoint comes from the discovered configuration; if no discovery
                    // document was loaded this throws, and the catch reports onFailure.
                    String urlString = authorizationRequest.configuration.discoveryDoc.getUserinfoEndpoint().toString();
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Authorization", "Bearer " + response.accessToken);
                    connection.setInstanceFollowRedirects(false);
                    String result = Okio.buffer(Okio.source(connection.getInputStream())).readString(Charset.forName("UTF-8"));
                    JsonObject userInfo = NXJsonUtil.fromJsonString(result);
                    if (userInfo == null) {
                        ToyLog.d("Failed to fetch userInfo");
                        onFailure("internal parsing error occurred.");
                        return;
                    }

                    // Stays null when the token response carries no ID token.
                    char[] pw = null;
                    if (response.idToken != null) {
                        pw = response.idToken.toCharArray();
                    }

                    String authId = NXJsonUtil.getStringFromJsonObject(userInfo, GOOGLE_SUB_KEY);
                    final NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(providerType, authId, pw);
                    // The listener is checked and cleared on the UI thread, so success is reported
                    // at most once.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(resultListener != null) {
                                resultListener.onSuccess(authenticationInfo);
                                resultListener = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while fetch userInfo : " + e.toString());
                    onFailure("internal parsing error occurred.");
                }
            }
        });
    }

    @Override
    @NonNull
    protected String getClientID() {
        return NXPApplicationConfigManager.getInstance().getGoogleClientId();

    }

    @NonNull
    @Override
    protected String getRedirectUrl() {

        String googleRedirectUrl = NXPApplicationConfigManager.getInstance().getGoogleRedirectUrl();

        // A blank configured value yields an empty redirect URL; otherwise ":/" is appended, e.g.
        // "abc" becomes "abc:/".
        if(NXStringUtil.isNullOrBlank(googleRedirectUrl)){
            return "";
        }

        return googleRedirectUrl + ":/";

    }
    @Override
    @NonNull
    protected String getSecretID() {
        // No client secret is sent for this provider.
        return "";
    }

    @NonNull
    @Override
    protected String getTokenEndpoint() {
        // The token endpoint is passed through address() before use.
        return address("https://oauth2.googleapis.com/token");
    }
}
