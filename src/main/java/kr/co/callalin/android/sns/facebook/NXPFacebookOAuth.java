/*
 * Facebook sign-in provider for the shared OAuth flow. It supplies the client ID from the app's
 * manifest meta-data, a redirect URL built from the app config, an empty secret and a Graph token
 * endpoint. After the token exchange, fetchUserInfo queries the Graph API for the
 * token_for_business field on a new single-thread executor. It then reports the result to
 * resultListener on the UI thread and clears the listener, so success is reported at most once.
 */
package kr.co.callalin.android.sns.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import kr.co.callalin.android.sns.NXPOAuthProvider;

import net.openid.appauth.TokenResponse;

import okio.Okio;

public class NXPFacebookOAuth extends NXPOAuthProvider {
    public NXPFacebookOAuth(int providerType) {
        super(providerType, "https://www.facebook.com/");
    }

    @Override
    protected void fetchUserInfo(@NonNull final TokenResponse response) {
        // With no listener there is nobody to receive the result, so the network request is
        // skipped entirely.
        if (resultListener == null) {
            return;
        }
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw access token is appended to the query string, and
                    // fields=token_for_business asks Graph for only that one ID field.
                    String urlString = address("https://graph.facebook.com/v2.11/me?fields=token_for_business&access_token=") + response.accessToken;
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setInstanceFollowRedirects(false);
                    // Reads the whole body as UTF-8; for a 4xx or 5xx status getInputStream
                    // throws, which lands in the catch below and is reported as the same parsing
                    // error.
                    String result = Okio.buffer(Okio.source(connection.getInputStream())).readString(Charset.forName("UTF-8"));
                    JsonObject userInfo = NXJsonUtil.fromJsonString(result);
                    if (userInfo == null) {
                        ToyLog.d("Failed to fetch userInfo");
                        onFailure("internal parsing error occurred.");
                        return;
                    }
                    // If the field is absent, get returns null and getAsString throws, which also
                    // ends in onFailure.
                    String appScopedID = userInfo.get("token_for_business").getAsString();
                    final NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(providerType, response.accessToken, null, null, appScopedID);
                    // The listener check and clear run on the UI thread, so a listener cleared
                    // elsewhere meanwhile is not called; currentActivity must be set when this
                    // runs.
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

    @NonNull
    @Override
    protected String getClientID() {
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        // Starts empty so that a failed package lookup returns an empty string.
        String fbAppId = "";
        try {

            // A missing meta-data bundle leaves the app ID empty.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                fbAppId = ai.metaData.getString("com.facebook.sdk.ApplicationId");
            }
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("failed Get Facebook AppID. exception:" + e);
        }

        return fbAppId;
    }

    @NonNull
    @Override
    protected String getRedirectUrl() {

        String clientID = NXPApplicationConfigManager.getInstance().getClientId();
        String boltUrl =  NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt);
        // Example: boltUrl "B" and clientID "42" give "B/auth/callback/facebook/v2/42.nx".
        String redirectUrl = boltUrl + "/auth/callback/facebook/v2/" + clientID + ".nx";

        return redirectUrl;


    }

    @NonNull
    @Override
    protected String getSecretID() {
        // No client secret is sent for this provider.
        return "";
    }

    @NonNull
    @Override
    protected String getTokenEndpoint() {

        // Passed through address() in the same way as the Graph user-info URL.
        return address("https://graph.facebook.com/oauth/access_token");
    }
}
