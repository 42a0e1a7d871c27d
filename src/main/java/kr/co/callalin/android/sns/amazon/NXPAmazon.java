/*
 * Adapts Amazon sign-in to the NPAuthPlugin contract. login first asks
 * AuthorizationManager.getToken for a token silently and starts an interactive AuthorizeRequest
 * only when that lookup fails. Both successful token paths write the token into a private
 * SharedPreferences entry, and isConnected and isConnect judge the connection solely by that
 * entry, which logout removes. Interactive authorization keeps state across its asynchronous flow:
 * the caller's activity in a weak reference, the caller's listener in an AtomicReference, and one
 * lazily built RequestContext whose registered AuthorizeListener delivers the outcome. A lifecycle
 * callback added by authorize calls q() on that context when the remembered activity resumes.
 */
package kr.co.callalin.android.sns.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NXPAmazon extends NPAuthPlugin {
    /**
     * Returned by getServiceName and also stored under KEY_SNS_NAME in the bundle that
     * getAccessToken hands back on success.
     */
    static public final String SERVICE_NAME = "amazon";

    private static final String AMAZON_PREF_NAME = "nxpAmazonPreference";
    /**
     * Key of the last token stored by getAccessToken or by the interactive login listener; whether
     * it holds a value is the whole basis of isConnected.
     */
    private static final String ACCESS_TOKEN_KEY_NAME = "nxpAmazonTokenKey";

    /**
     * Requested together with ProfileScope.b() by both getAccessToken and authorize, so the silent
     * and the interactive paths ask for the same two scopes.
     */
    private static final String SCOPE_PRIME = "prime:benefit_status";

    private SharedPreferences preferences;

    /**
     * Built on the first getRequestContext call and then reused, so the AuthorizeListener is
     * registered on one context only.
     */
    private RequestContext requestContext = null;
    /**
     * Starts as an empty reference rather than null, so get() and clear() work before any
     * authorize call without a null check.
     */
    private WeakReference<Activity> weakActivity = new WeakReference<Activity>(null);
    /**
     * Holds the listener of the pending interactive login; dispatchLoginResult takes it out with
     * getAndSet(null), so that listener receives at most one result per login.
     */
    private AtomicReference<NPAuthListener> loginListener = new AtomicReference<NPAuthListener>();

    public NXPAmazon(Context context) throws IllegalStateException {
        super(context);

        String amazonApiKey = getAmazonApiKey();
        String amazonClientId = getAmazonClientId();
        String amazonGameId = getAmazonGameId();

        // Any of the three config values reported null by NXStringUtil aborts construction before
        // the preferences are opened, so callers must be ready for IllegalStateException.
        if (NXStringUtil.isNull(amazonApiKey) || NXStringUtil.isNull(amazonClientId) || NXStringUtil.isNull(amazonGameId))
        {
            throw new IllegalStateException("AmazonAPIKey, AmazonClientId or AmazonGameId is not valid.");
        }

        this.preferences = context.getSharedPreferences(AMAZON_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeAmazon.getValue();
    }

    @Override
    public String getServiceName() {
        return NXPAmazon.SERVICE_NAME;
    }

    @Override
    public boolean needToLinkMemIdToNpsn() {
        return false;
    }

    @Override
    public boolean supportSocialConnectWithGuest() {
        return true;
    }

    @Override
    public boolean isConnected() {
        // The null default makes a never-stored key read as not connected; no network call is
        // made, so a token revoked elsewhere still counts as connected.
        String accessToken = this.preferences.getString(ACCESS_TOKEN_KEY_NAME, null);

        return NXStringUtil.isNotNull(accessToken);
    }

    @Override
    public void login(@NonNull final Activity activity, final NPAuthListener listener) {
        ToyLog.d("Login with Amazon.");

        // Use an existing token if one can be obtained silently; otherwise start interactive authorization.
        NPAuthListener tokenListener = new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String errorDetail, Bundle bundle) {
                // The success code is compared with the silent lookup's result and, on a match,
                // forwarded as the login result together with the token bundle.
                final int errorCode = NXToyErrorCode.SUCCESS.getCode();

                if (resultCode == errorCode)
                {
                    dispatchResult(listener, errorCode, "", bundle);
                }
                else
                {
                    // Any non-success result, whatever its code, falls through to interactive
                    // authorization with the same activity and listener; the lookup's error detail
                    // is not passed on.
                    authorize(activity, listener);
                }
            }
        };

        // The silent lookup runs on the application context; the activity is only needed if the
        // flow reaches authorize.
        getAccessToken(applicationContext, tokenListener);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        ToyLog.d("Logout Amazon");

        try {
            // The sign-out outcome is only logged; neither its success nor its error changes what
            // the caller is told.
            AuthorizationManager.signOut(context, new Listener<Void, AuthError>() {
                @Override
                public void onSuccess(Void result) {
                    ToyLog.dd("Amazon Logout succeed");
                }

                @Override
                public void onError(AuthError response) {
                    ToyLog.d("Failed Amazon Logout with error:" + response);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            ToyLog.e("Failed Amazon Logout with exception:" + e);
        }

        // The stored token is removed whatever signOut does, even after an exception, so
        // isConnected turns false at once.
        this.preferences.edit().remove(ACCESS_TOKEN_KEY_NAME).apply();

        // Success is reported synchronously, usually before signOut's own callback has run.
        dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (isConnected())
        {
            dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
        else
        {
            // Uses the same isConnected check, so the answer reflects only the stored token.
            dispatchResult(listener, NXToyErrorCode.AMAZON_NOT_CONNECTED.getCode(), "not connected", null);
        }
    }

    @Override
    public void getFriends(final Context context, boolean nextPage, NPAuthFriendsListener listener) {
        if (listener != null)
        {
            // Friends are not offered here: a non-null listener gets 90200, "not supported", false
            // and no data; a null listener gets nothing.
            listener.onResult(90200, "not supported", false, null);
        }
    }

    @Override
    public void getFriendsAll(Context context, NPAuthFriendsListener npAuthFriendsListener) {
        if (npAuthFriendsListener != null)
        {
            npAuthFriendsListener.onResult(90200, "not supported", false, null);
        }
    }

    @Override
    public void getUserInfo(final Context context, final NPAuthListener listener) {
        ToyLog.d("getUserInfo Amazon");

        // User info needs a token first; a failed lookup forwards its own error code and detail
        // unchanged and skips User.fetch.
        getAccessToken(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                final int successCode = NXToyErrorCode.SUCCESS.getCode();

                if (errorCode != successCode)
                {
                    final String errorString = "Failed to get AccessToken";

                    ToyLog.d(errorString);

                    dispatchResult(listener, errorCode, errorDetail, null);
                }
                else
                {
                    // Read from the bundle getAccessToken builds on success and captured so it can
                    // be returned beside the profile.
                    String accessToken = bundle.getString("KEY_ACCESSTOKEN");

                    try {
                        User.fetch(context, new Listener<User, AuthError>() {
                            @Override
                            public void onSuccess(final User user) {
                                if (user != null)
                                {
                                    // Values from d(), f() and c() fill KEY_ID, KEY_PERSON_NAME
                                    // and KEY_EMAIL respectively, next to the captured token.
                                    final String userID = user.d();
                                    final String name = user.f();
                                    final String email = user.c();
                                    final Bundle profile = new Bundle();
                                    profile.putString("KEY_ID", userID);
                                    profile.putString("KEY_ACCESSTOKEN", accessToken);
                                    profile.putString("KEY_EMAIL", email);
                                    profile.putString("KEY_PERSON_NAME", name);

                                    dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", profile);
                                }
                                else
                                {
                                    final String userNullError = "User is null";

                                    // A successful fetch with no User is still reported as
                                    // AMAZON_GET_USERINFO_FAILED.
                                    dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), userNullError, null);
                                }
                            }

                            @Override
                            public void onError(AuthError ae) {
                                ToyLog.d("Failed User.fetch with error:" + ae);

                                dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), ae.toString(), null);
                            }
                        });
                    } catch (Exception e) {
                        // A synchronous throw from User.fetch reaches the listener with the same
                        // code as an asynchronous error, with the exception text as detail.
                        e.printStackTrace();
                        ToyLog.e("Failed User.fetch with exception:" + e);

                        dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), e.toString(), null);
                    }
                }
            }
        });
    }

    @Override
    public void getAccessToken(final Context context, final NPAuthListener npAuthListener) {
        try
        {
            // Same two scopes as authorize, so a token granted interactively can be found again
            // here without a prompt.
            AuthorizationManager.getToken(context, new Scope[]{ProfileScope.b(), ScopeFactory.scopeNamed(SCOPE_PRIME)},
                    new Listener<AuthorizeResult, AuthError>() {
                        @Override
                        public void onSuccess(final AuthorizeResult r) {
                            String token = r.a();
                            // A null or empty token is reported as a failure and leaves any
                            // previously stored token untouched.
                            if (NXStringUtil.isNullOrEmpty(token)) {
                                ToyLog.e("AccessToken is null or empty.");

                                dispatchResult(npAuthListener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), "AccessToken is null or empty.", null);
                            } else {
                                ToyLog.dd("getAccessToken succeeded.");

                                // The token is stored before the listener runs, so a listener that
                                // calls isConnected already sees true.
                                preferences.edit().putString(ACCESS_TOKEN_KEY_NAME, token).apply();
                                final Bundle authBundle = new Bundle();
                                // Unlike the interactive login bundle, which carries only
                                // KEY_ACCESSTOKEN, this bundle also names the service.
                                authBundle.putString("KEY_SNS_NAME", NXPAmazon.SERVICE_NAME);
                                authBundle.putString("KEY_ACCESSTOKEN", token);

                                dispatchResult(npAuthListener, NXToyErrorCode.SUCCESS.getCode(), "", authBundle);
                            }
                        }

                        @Override
                        public void onError(AuthError response) {
                            ToyLog.d("Failed getAccessToken with error:" + response);

                            dispatchResult(npAuthListener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), response.toString(), null);
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ToyLog.d("Failed getAccessToken with exception:" + e);

            // getMessage can be null, in which case the listener receives a null detail string.
            dispatchResult(npAuthListener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), e.getMessage(), null);
        }
    }

    @NonNull
    public String getAmazonApiKey () {
        // Read from the NXPApplicationConfigManager singleton each call; the constructor rejects
        // the plugin when any of the three getters yields a null value.
        return NXPApplicationConfigManager.getInstance().getAmazonApiKey();
    }

    @NonNull
    public String getAmazonClientId () {
        return NXPApplicationConfigManager.getInstance().getAmazonClientId();
    }

    @NonNull
    public String getAmazonGameId () {
        return NXPApplicationConfigManager.getInstance().getAmazonGameId();
    }

    public void getAccessToken(final NPAuthListener listener) {
        // Convenience overload that runs the token lookup on the application context captured by
        // the superclass.
        getAccessToken(this.applicationContext, listener);
    }

    private void authorize(@NonNull Activity activity, NPAuthListener listener) {
        try {
            Scope[] scopes = new Scope[] {
                    ProfileScope.b(),
                    ScopeFactory.scopeNamed(SCOPE_PRIME)
            };

            // The request is tied to the shared RequestContext, so its outcome arrives through the
            // AuthorizeListener registered in getRequestContext, not through this method.
            AuthorizeRequest request = new AuthorizeRequest.Builder(
                    getRequestContext())
                    .addScopes(scopes)
                    .a();

            AuthorizationManager.authorize(request);

            // The activity and listener are recorded only after authorize returns without
            // throwing; the listener in the RequestContext later reads loginListener to report the
            // result.
            this.weakActivity = new WeakReference<Activity>(activity);
            this.loginListener.set(listener);

            // Watching resumes lets the callback below call q() on the context when the user comes
            // back to this activity.
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(this.activityLifecycleCallback);
        }
        catch (Exception e) {
            e.printStackTrace();

            ToyLog.d("Amazon Login failed with exception:" + e);

            // Resetting both fields on failure leaves no pending login for the lifecycle callback
            // or dispatchLoginResult to act on.
            this.weakActivity.clear();
            this.loginListener.set(null);

            dispatchResult(listener, NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), e.getMessage(), null);
        }
    }

    private void dispatchLoginResult(int errorCode, String errorMessage, Bundle authBundle) {
        // getAndSet(null) clears the pending login atomically, so a second callback for the same
        // login finds null and dispatchResult drops it.
        NPAuthListener listener = this.loginListener.getAndSet(null);

        dispatchResult(listener, errorCode, errorMessage, authBundle);
    }

    private void dispatchResult(NPAuthListener listener, int errorCode, String errorMessage, Bundle authBundle) {
        // A null listener is allowed everywhere and simply means nobody is told.
        if (listener != null)
        {
            listener.onResult(errorCode, errorMessage, authBundle);
        }
    }

    @NonNull
    private RequestContext getRequestContext() {
        // Later calls return the cached context, so registerListener below runs once per plugin
        // instance.
        if (this.requestContext != null)
        {
            return this.requestContext;
        }

        this.requestContext = RequestContext.create(this.applicationContext);
        this.requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                ToyLog.dd("Amazon Login Succeed.");

                // The activity is cleared in all three outcomes, so later resumes no longer
                // trigger q() for a login that has finished.
                weakActivity.clear();

                String accessToken = authorizeResult.a();
                if (NXStringUtil.isNull(accessToken))
                {
                    dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), "AccessToken is null or empty.", null);
                }
                else
                {
                    // The token is stored before dispatch, matching getAccessToken, so the login
                    // listener already sees the plugin as connected.
                    preferences.edit().putString(ACCESS_TOKEN_KEY_NAME, accessToken).apply();

                    Bundle authBundle = new Bundle();
                    authBundle.putString("KEY_ACCESSTOKEN", accessToken);

                    dispatchLoginResult(NXToyErrorCode.SUCCESS.getCode(), "", authBundle);
                }
            }

            @Override
            public void onError(AuthError authError) {
                ToyLog.d("Failed Amazon Login with error. authError:" + authError);

                weakActivity.clear();

                // The AuthError message is the detail; the login listener receives
                // AMAZON_LOGIN_FAILED with no bundle.
                String errorString = authError.getMessage();
                dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), errorString, null);
            }

            @Override
            public void onCancel(AuthCancellation authCancellation) {
                ToyLog.dd("Canceled Amazon Login.");

                weakActivity.clear();

                // Cancellation has its own code, AMAZON_LOGIN_CANCELED, so callers can tell a user
                // cancel from an error.
                dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode(), authCancellation.getDescription(), null);
            }
        });

        return this.requestContext;
    }

    /**
     * Runs on every activity resume once registered by authorize, but acts only for the activity
     * remembered there.
     */
    private NXPActivityLifecycleCallbackAdapter activityLifecycleCallback = new NXPActivityLifecycleCallbackAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);

            Activity currentActivity = weakActivity.get();
            // If the remembered activity is judged not running, the reference is cleared and
            // nothing else happens for this resume.
            if (NXActivityUtil.isNotRunningActivity(currentActivity))
            {
                weakActivity.clear();

                return;
            }

            // q() runs only when a context exists and the resumed activity is the one that started
            // authorization; resumes of other activities are ignored.
            if (requestContext != null && currentActivity.equals(activity))
            {
                requestContext.q();
            }
        }
    };
}
