/*
 * Runs an OAuth authorization-code sign-in through AppAuth for one provider, leaving subclasses to
 * supply the client details and to turn the token response into user info.
 * performAuthorizationRequest stores the activity and listener and creates the service.
 * fetchFromIssuer then discovers the provider's endpoints, builds a code request with the openid
 * scope and launches it. The activity result returns through NPActivityResultManager, the code is
 * exchanged for tokens, and fetchUserInfo takes over. Every failure path goes to onFailure, which
 * posts to the UI thread and reports to the listener at most once.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.ClientSecretPost;

public abstract class NXPOAuthProvider {

    private final String SCOPE = "openid";
    /**
     * Request code used both to launch the authorization activity and to filter results in the
     * registered callback.
     */
    private final int RC_OAUTH = 6938;

    /**
     * Passed through address() each time discovery runs, so the server setting is read on every
     * request.
     */
    private final String issuerEndpoint;

    protected final int providerType;
    protected AuthorizationRequest authorizationRequest;
    /**
     * Replaced on every performAuthorizationRequest after the previous service is disposed. It is
     * disposed again when the token call completes or a failure is reported.
     */
    private AuthorizationService authService;
    private ClientAuthentication clientAuth;
    protected Activity currentActivity;
    protected OAuthResultListener resultListener;


    // abstract func
    @NonNull
    protected abstract String getSecretID();

    @NonNull
    protected abstract String getTokenEndpoint();

    @NonNull
    protected abstract String getRedirectUrl();

    @NonNull
    protected abstract String getClientID();

    /**
     * Called with the token response after a successful exchange; the service has already been
     * disposed by then.
     */
    protected abstract void fetchUserInfo(@NonNull final TokenResponse tokenResponse);

    /**
     * One of the provider's fixed addresses; the setting npaccount.oauth.server (a server standing in
     * for the providers) serves it instead, under the address's host, e.g. server/accounts.google.com.
     */
    protected static String address(@NonNull String url) {
        String server = System.getProperty("npaccount.oauth.server");
        return server == null ? url : server + "/" + url.substring(url.indexOf("//") + 2);
    }

    // func
    protected NXPOAuthProvider(int loginType, @NonNull String issuerEndpoint) {
        this.providerType = loginType;
        this.issuerEndpoint = issuerEndpoint;
    }

    private void exchangeAuthorizationCodeToAccessToken(@NonNull TokenRequest tokenRequest) {
        try {
            // Per ClientSecretPost, clientAuth sends the secret from getSecretID as form
            // parameters of the token request.
            authService.performTokenRequest(tokenRequest, clientAuth, new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(@Nullable final TokenResponse tokenResponse,
                                                    @Nullable AuthorizationException ex) {
                    // The service has no further use once the token call completes, so it is
                    // disposed before either branch runs.
                    authService.dispose();
                    if (ex == null) {
                        // On success, control passes to the subclass and this class reports
                        // nothing further on this path.
                        fetchUserInfo(tokenResponse);
                    } else {
                        ToyLog.e("Failed to token request :" + ex.errorDescription);
                        onFailure("internal parsing error occurred.");
                    }
                }
            });
        } catch (Exception exception) {
            ToyLog.e("Failed to exchange authorizationCode to accessToken request :" + exception);
            onFailure("internal parsing error occurred.");
        }
    }

    private void fetchFromIssuer(@NonNull final Activity activity) {
        final String clientID = getClientID();
        // A blank client ID or redirect value fails before any network call is made.
        if (NXStringUtil.isNullOrBlank(clientID)) {
            ToyLog.d("Failed to fetchFromIssuer request : clientID is Null");
            onFailure("internal parsing error occurred.");
            return;
        }

        final String redirectEndpoint = getRedirectUrl();
        if (NXStringUtil.isNullOrBlank(redirectEndpoint)) {
            ToyLog.d("Failed to fetchFromIssuer request : redirectEndpoint is Null");
            onFailure("internal parsing error occurred.");
            return;
        }

        // Discovery reads the issuer's configuration document. On an error, the callback reaches
        // the shared onFailure call at its end.
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(address(issuerEndpoint)),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(
                            @Nullable AuthorizationServiceConfiguration serviceConfiguration,
                            @Nullable AuthorizationException ex) {
                        if (ex != null) {
                            ToyLog.d("Failed to fetchFromIssuer request :" + ex);
                        } else {
                            // fall back to the provider's own token endpoint when discovery has none
                            if (serviceConfiguration.tokenEndpoint == null) {
                                // Only the discovered authorization endpoint is carried into the
                                // rebuilt configuration, paired with the subclass's token
                                // endpoint.
                                serviceConfiguration = new AuthorizationServiceConfiguration(serviceConfiguration.authorizationEndpoint, Uri.parse(getTokenEndpoint()));
                            }

                            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                                    serviceConfiguration,
                                    clientID,
                                    "code",
                                    Uri.parse(redirectEndpoint))
                                    .setScope(SCOPE);

                            authorizationRequest = builder.build();
                            startActivityForResult(activity);
                            // Returning here skips the failure call below, which every other path
                            // in this callback reaches.
                            return;
                        }

                        onFailure("internal parsing error occurred.");
                    }
                });
    }

    private void registerActivityResult(@NonNull final Activity activity) {
        // Taken once, for building the localized cancel message later.
        final Context applicationContext = activity.getApplicationContext();
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_OAUTH, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                // The manager may deliver results for other request codes; this callback ignores
                // them.
                if (RC_OAUTH != requestCode) return;

                // A cancelled activity becomes a localized cancel message ending with the
                // user-cancelled error code in parentheses.
                if (resultCode == Activity.RESULT_CANCELED) {
                    int Errorcode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
                    NXToyLocaleManager language = NXToyLocaleManager.getInstance(applicationContext);
                    String msg = language.getString(R.string.npres_logincancel) + "(" + Errorcode + ")";
                    onFailure(msg);
                    return;
                }

                try {
                    // The error carried in the result intent is checked before reading a response,
                    // since the intent carries one or the other.
                    AuthorizationException authorizationException = AuthorizationException.fromIntent(data);

                    if (authorizationException != null) {
                        ToyLog.d("Failed to authorization request :" + authorizationException.errorDescription);
                        onFailure("internal parsing error occurred.");
                    } else {
                        AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
                        // The response carries the authorization code; the exchange request sends
                        // it to the token endpoint.
                        TokenRequest tokenRequest = response.createTokenExchangeRequest();
                        exchangeAuthorizationCodeToAccessToken(tokenRequest);
                    }
                } catch (Exception exception) {
                    ToyLog.d("Failed to authorization request :" + exception);
                    onFailure("internal parsing error occurred.");
                }
            }
        });
    }

    private void startActivityForResult(@NonNull final Activity activity) {
        // The callback is registered before launching so that it is in place when the result
        // arrives.
        registerActivityResult(activity);
        Intent authIntent = authService.getAuthorizationRequestIntent(authorizationRequest);
        activity.startActivityForResult(authIntent, RC_OAUTH);
    }

    protected void onFailure(final String msg) {
        if (authService != null) {
            authService.dispose();
        }
        // Relies on currentActivity being set by performAuthorizationRequest. The listener is
        // called on the UI thread whichever thread failed.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onFailure(msg);
                    // Clearing the listener silences later failures on the same request, so the
                    // caller hears at most one failure.
                    resultListener = null;
                }
            }
        });
    }

    public void performAuthorizationRequest(@NonNull final Activity activity,
                                            @NonNull final OAuthResultListener listener) {
        currentActivity = activity;
        resultListener = listener;
        if (authService != null) {
            authService.dispose();
        }
        // A new service for each request, bound to this activity.
        authService = new AuthorizationService(activity);
        clientAuth = new ClientSecretPost(getSecretID());

        // Everything after this is asynchronous; the outcome reaches the listener later, never as
        // a return value.
        fetchFromIssuer(activity);
    }

    public interface OAuthResultListener {
        void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo);
        void onFailure(@NonNull String message);
    }
}
