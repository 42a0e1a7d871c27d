/*
 * Adapts the Naver login SDK to the app's auth plugin interfaces. login() first asks the SDK to
 * log out, then opens the SDK's login activity with a handler wrapper; on success it chains a
 * background profile query, so callers get the user id, email and a "Bearer "-prefixed token in
 * one bundle. The wrapper hands its result to a dispatcher that delivers at most once per login,
 * under a lock shared by all instances, and on API 26 delays the force-destroyed case by a second.
 * Token reads, refresh and profile queries all go through the one OAuthLogin instance that the
 * constructor sets up from manifest meta-data.
 */
package kr.co.callalin.android.sns.naver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor must succeed before any other method is used, since every method goes through
 * mOAuthLoginInstance.
 */
public class NXPNaver extends NPAuthPlugin implements NXPSignIn, NXPOAuth {

    /**
     * Returned by getServiceName. NXPNaverChannel forwards that call, so both plugins report this
     * same name.
     */
    public static String SERVICE_NAME = "naver";
    private static final String TAG = "NXPNaver";
    //For Naver Login Callback
    private static final Object LOCK_OBJECT = new Object();
    /**
     * Set once in the constructor to the SDK's shared instance; login, logout, token reads,
     * refresh and profile requests all use it.
     */
    private final OAuthLogin mOAuthLoginInstance;
    /**
     * Prepended to each token handed to callers; for example, a stored token abc is returned as
     * "Bearer abc".
     */
    private static final String BEARER_AUTHENTICATION_PREFIX = "Bearer ";

    /**
     * Receives the SDK's completion callback through run(success) and turns it into a single
     * NPAuthListener result with an app error code. It holds the SDK instance and context weakly,
     * so if either has been collected it reports an error instead of keeping them alive.
     */
    private static class OAuthLoginHandlerWrapper extends OAuthLoginHandler {

        /**
         * This strong field keeps the listener reachable for as long as the handler lives, so the
         * soft reference below is emptied by clear() after a delivery rather than by the garbage
         * collector.
         */
        private final NPAuthListener loginResultListener;
        private WeakReference<OAuthLogin> weakOAuthLogin;
        private WeakReference<Context> weakContext;
        private final SoftReference<NPAuthListener> softRefListener;
        private NaverLoginCallbackDispatcher callbackDispatcher;

        OAuthLoginHandlerWrapper(Context applicationContext, OAuthLogin oAuthLoginInstance, NPAuthListener npLoginListener) {
            weakOAuthLogin = new WeakReference<>(oAuthLoginInstance);
            weakContext =  new WeakReference<>(applicationContext);
            loginResultListener = npLoginListener;
            softRefListener = new SoftReference<>(loginResultListener);

            // Only API level 26 exactly gets the delayed dispatcher; levels 25 and 27 use the
            // default one.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // 26 api
                callbackDispatcher = new Api26CallbackDispatcher();
            } else {
                callbackDispatcher = new DefaultCallbackDispatcher();
            }
        }

        /**
         * Synchronized on this handler, and both dispatchers also lock LOCK_OBJECT, so a second
         * result for the same login finds the reference cleared and is dropped.
         */
        private synchronized void dispatchLoginResult(int errorCode, String message, Bundle bundle) {
            callbackDispatcher.dispatchLoginResult(softRefListener, errorCode, message, bundle);
        }

        /**
         * Reads the SDK's last error and maps it: user cancel or access denied becomes
         * USER_CANCELED, ACTIVITY_IS_SINGLE_TASK becomes FORCE_DESTROYED, and anything else
         * becomes LOGIN_FAILED. The message carries the SDK code and description.
         */
        private void handleLoginFailureResult(@NonNull OAuthLogin oAuthLoginInstance) {
            Context applicationContext = weakContext.get();
            // The SDK's error getters need a context, so if the context has been collected the
            // login ends with CONTEXT_LOST and no error is read.
            if (applicationContext == null) {
                dispatchLoginResult(NXToyErrorCode.NAVERCHN_CONTEXT_LOST.getCode(), "ApplicationContext is null", null);
                return;
            }
            OAuthErrorCode errorCode = oAuthLoginInstance.getLastErrorCode(applicationContext);
            String errorDesc = oAuthLoginInstance.getLastErrorDesc(applicationContext);
            ToyLog.dd("NAVER OAuthLoginFailed errorCode:" + errorCode + ", errorDesc:" + errorDesc);

            if (errorCode == OAuthErrorCode.CLIENT_USER_CANCEL ||
                errorCode == OAuthErrorCode.SERVER_ERROR_ACCESS_DENIED) {

                dispatchLoginResult(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), "naver errcode " + errorCode + " errdesc" + errorDesc, null);

            } else if(errorCode == OAuthErrorCode.ACTIVITY_IS_SINGLE_TASK) { // It means that process destroyed at naverlogin action
                dispatchLoginResult(NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.getCode(), "naver errcode " + errorCode + " errdesc" + errorDesc, null);

            } else {
                dispatchLoginResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.getCode(), "naver errcode " + errorCode + " errdesc" + errorDesc, null);
            }
        }

        /**
         * On success the bundle gets a fixed placeholder KEY_ID and the prefixed token. login()
         * later replaces this whole bundle with the profile bundle, which carries the real id.
         */
        private void handleLoginResult(@NonNull OAuthLogin oAuthLoginInstance) {
            Context applicationContext = weakContext.get();
            if (applicationContext == null) {
                dispatchLoginResult(NXToyErrorCode.NAVERCHN_CONTEXT_LOST.getCode(), "ApplicationContext is null", null);
                return;
            }
            String accessToken = oAuthLoginInstance.getAccessToken(applicationContext);
            String naverId = "NAVER_CHANNEL_LOGIN";

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ID", naverId);
            bundle.putString("KEY_ACCESSTOKEN", BEARER_AUTHENTICATION_PREFIX + accessToken);

            ToyLog.dd("NAVER OAuthLoginSuccess");
            dispatchLoginResult(0, "", bundle);
        }

        /**
         * The OAuthLogin is resolved first, so a collected instance yields OAUTH_INSTANCE_LOST
         * before success or failure is looked at.
         */
        @Override
        public void run(boolean success) {
            OAuthLogin oAuthLoginInstance = weakOAuthLogin.get();
            if(oAuthLoginInstance == null) {
                ToyLog.d("OAuthLoginInstance is null");
                dispatchLoginResult(NXToyErrorCode.NAVERCHN_OAUTH_INSTANCE_LOST.getCode(), "OAuthLogin instance is null", null);
                return;
            }
            if (success) {
                handleLoginResult(oAuthLoginInstance);
            } else {
                handleLoginFailureResult(oAuthLoginInstance);
            }
        }
    }

    /**
     * Reads the client id, secret and name from the application's manifest meta-data. It throws if
     * the package lookup fails or if NXStringUtil.isNull reports any of the three, so the SDK is
     * initialised only when all three values are present.
     */
    public NXPNaver(Context applicationContext) throws Exception {
        super(applicationContext);

        String clientID = "";
        String clientSecret = "";
        String clientName = "";
        try {
            ApplicationInfo appInfo = applicationContext.getPackageManager().getApplicationInfo( applicationContext.getPackageName(),
                                                                                                PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            clientID = bundle.getString("NAVER_OAUTH_CLIENT_ID");
            clientSecret = bundle.getString("NAVER_OAUTH_CLIENT_SECRET");
            clientName = bundle.getString("NAVER_OAUTH_CLIENT_NAME");

            // The client secret itself is never written to the log
            String msg = "NXPNaver(), clientID:" + clientID + ", clientSecret:" + (NXStringUtil.isNull(clientSecret) ? "null" : "****") + ", clientName:" + clientName;
            ToyLog.it(NXToyIntegrationTestCode.ActivateNaverLogin, msg);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new Exception("naver clientID, clientSecret, clientName CHECK!");
        }

        if( NXStringUtil.isNull(clientID) ||
            NXStringUtil.isNull(clientSecret) ||
            NXStringUtil.isNull(clientName) ) {

            throw new Exception("naver clientID, clientSecret, clientName CHECK!");
        }

        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init( applicationContext, clientID, clientSecret, clientName);
        mOAuthLoginInstance.setMarketLinkWorking(false);
    }

    /**
     * Posts to the main-thread handler, so results produced on background threads reach the
     * listener on the main thread. A null listener turns the posted task into a no-op.
     */
    private void dispatchAuthResult(@Nullable final NPAuthListener authResultListener, final int resultCode,
                                    @Nullable final String message, @Nullable final Bundle bundle) {
        NXActivityUtil.getMainHandler().post(() -> {
            if (authResultListener != null) {
                authResultListener.onResult(resultCode, message, bundle);
            }
        });
    }

    /**
     * Starts DeleteTokenTask, which removes the token on the AsyncTask background thread.
     */
    private void naverChannelDeleteToken(Context applicationContext) {
        new DeleteTokenTask().execute();
    }

    /**
     * Chosen once per handler according to the API level. Each implementation must deliver through
     * the soft reference and then clear it, so that each login reports only once.
     */
    private interface NaverLoginCallbackDispatcher {
        void dispatchLoginResult(@NonNull final SoftReference<NPAuthListener> softRefListener,
                                 int resultCode,
                                 String message,
                                 Bundle bundle);
    }

    /**
     * Delivers on the calling thread. Under LOCK_OBJECT it takes the listener, calls it and clears
     * the reference; later calls for the same login find null and do nothing.
     */
    private static class DefaultCallbackDispatcher implements NaverLoginCallbackDispatcher {

        @Override
        public void dispatchLoginResult(@NonNull final SoftReference<NPAuthListener> softRefListener,
                                        int resultCode,
                                        String message,
                                        Bundle bundle) {
            synchronized (LOCK_OBJECT) {
                NPAuthListener listener = softRefListener.get();
                ToyLog.dd("dispatchLoginResult  listener:" + listener + ", errorCode:"+resultCode);
                if (listener != null) {
                    listener.onResult(resultCode, message, bundle);
                    softRefListener.clear();
                }
            }
        }
    }

    /**
     * On API 26, FORCE_DESTROYED results go through PendingCallbackTask and reach the main thread
     * a second later. All other codes are delivered at once by a new DefaultCallbackDispatcher.
     */
    private static class Api26CallbackDispatcher implements NaverLoginCallbackDispatcher {
        @Override
        public void dispatchLoginResult(@NonNull final SoftReference<NPAuthListener> softRefListener,
                                        int resultCode,
                                        String message,
                                        Bundle bundle) {
            if(resultCode == NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.getCode()) { // PendingCallback for android 26
                PendingCallbackTask callbackTask = new PendingCallbackTask(softRefListener, resultCode, message, bundle);
                // run() is called directly rather than on another thread; it only schedules the
                // delayed post and returns.
                callbackTask.run();
            } else {
                // No handling for rest of error cases
                new DefaultCallbackDispatcher().dispatchLoginResult(softRefListener, resultCode, message, bundle);
            }
        }
    }

    /**
     * Holds one result for later delivery. It shares the login's soft reference, so whichever
     * delivery happens first clears it and any other is dropped.
     */
    private static class PendingCallbackTask implements Runnable {
        private final SoftReference<NPAuthListener> softListener;
        private final int errorCode;
        private final String errorMessage;
        private final Bundle bundle;

        PendingCallbackTask(SoftReference<NPAuthListener> softRefListener, int RETURN_CODE, String MESSAGE, Bundle bundle) {
            this.softListener = softRefListener;
            this.errorCode = RETURN_CODE;
            this.errorMessage = MESSAGE;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // Delivers the result on the main thread after one second, once only.
            NXActivityUtil.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the same lock as the default path, so if a result was delivered during
                    // the delay, the reference is already cleared and this one is skipped.
                    synchronized (LOCK_OBJECT) {
                        NPAuthListener listener = softListener.get();
                        if (listener != null) {
                            listener.onResult(errorCode, errorMessage, bundle);
                            softListener.clear();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * A non-static inner class, because it reads the plugin's mOAuthLoginInstance and
     * applicationContext.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // When this returns false, the SDK's last error code and description are read for the
            // log only, and the task still completes with null.
            boolean isSuccessDeleteToken = mOAuthLoginInstance.logoutAndDeleteToken(applicationContext);
            if (!isSuccessDeleteToken) {
                //네이버 토큰 삭제는 실패해도 넘어간다.
                ToyLog.d("errorCode:" + mOAuthLoginInstance.getLastErrorCode(applicationContext));
                ToyLog.d("errorDesc:" + mOAuthLoginInstance.getLastErrorDesc(applicationContext));
            }
            return null;
        }
    }

    @Override
    public int getProviderCode() {
        // NXPNaverChannel reports its own channel login type instead of this one.
        return NXToyLoginType.LoginTypeNaver.getValue();
    }

    /**
     * Must run off the main thread because requestApi blocks. Returns a bundle with KEY_ID and
     * KEY_EMAIL, or null when the response is not the expected JSON; for example,
     * {"response":{"id":"123"}} gives KEY_ID 123 and an empty KEY_EMAIL.
     */
    @WorkerThread
    private Bundle queryNaverUserInfo(String accessToken) {

        String url = "https://openapi.naver.com/v1/nid/me";
        // The raw token is sent here; the Bearer prefix is added only to tokens handed back to
        // callers.
        String response = mOAuthLoginInstance.requestApi(applicationContext, accessToken, url);

        // When the response cannot be parsed, null is returned so the caller reports an error.
        String id = "NAVER_CHANNEL_LOGIN";
        String email = "";

        try {
            // Expects the profile under a "response" object; a missing key ends up in the catch,
            // while a missing "email" leaves it empty.
            JSONObject resultJsonObject = (JSONObject) new JSONObject(response).get("response");
            id = resultJsonObject.getString("id");
            email = resultJsonObject.optString("email", "");
        } catch (JSONException e) {
            ToyLog.d("Naver user info fail :" + e);
            return null;
        }
        Bundle oNRet = new Bundle();
        oNRet.putString("KEY_ID", id);
        oNRet.putString("KEY_EMAIL", email);
        return oNRet;
    }

    /**
     * Returns the raw stored token, without the Bearer prefix that the listener-based
     * getAccessToken adds.
     */
    public String getAccessToken() {
        return mOAuthLoginInstance.getAccessToken(applicationContext);
    }


    @Override
    public void getFriends(Context context, boolean getNewFriends, NPAuthFriendsListener listener) {
        // No friend list is fetched: any non-null listener immediately gets code 90200, with null
        // data and false.
        if(listener!=null){
            listener.onResult(90200, null,false,null);
        }
    }

    /**
     * Runs on a new thread because queryNaverUserInfo blocks, and results reach the listener on
     * the main thread. A null stored token gives TOKEN_EXPIRED with the SDK's last error as text,
     * a failed query gives LOGIN_FAILED, and success gives the profile bundle plus the prefixed
     * token.
     */
    @Override
    public void getUserInfo(final Context applicationContext, final NPAuthListener listener) {

        new Thread(new Runnable() {
            public void run() {

                String accessToken = mOAuthLoginInstance.getAccessToken(applicationContext);
                if(accessToken==null)
                {
                    dispatchAuthResult(listener, NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.getCode(),
                            String.valueOf(mOAuthLoginInstance.getLastErrorCode(applicationContext)) + " "
                                            + mOAuthLoginInstance.getLastErrorDesc(applicationContext),
                            null);

                    return;
                }
                Bundle userInfo = queryNaverUserInfo(accessToken);
                if (userInfo == null) {
                    dispatchAuthResult(listener, NXToyErrorCode.NAVERCHN_LOGIN_FAILED.getCode(),
                            "Naver user info fail", null);
                    return;
                }
                userInfo.putString("KEY_ACCESSTOKEN", BEARER_AUTHENTICATION_PREFIX + accessToken);

                dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, userInfo);
            }
        }).start();
    }

    /**
     * Being connected means only that the SDK holds a non-null access token; nothing is checked
     * with the server. The listener is called synchronously on the caller's thread.
     */
    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener) {
        if(listener==null){
            ToyLog.d("listener parameter is null");
            return;
        }
        String strRet = mOAuthLoginInstance.getAccessToken(applicationContext);
        if(strRet!=null)
        {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
        }
        else
        {
            listener.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.getCode(), null, null);
        }
    }

    @Override
    public boolean isConnected() {
        String strRet = mOAuthLoginInstance.getAccessToken(applicationContext);
        return strRet != null;
    }

    /**
     * Chains two steps, the SDK login activity and then getUserInfo. Failures pass straight
     * through. On success, a failed profile query's error is reported; otherwise the login's own
     * code and message are reported with the profile bundle in place of the login bundle.
     */
    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        // Called with a null listener, so the SDK logout runs before the new flow starts and no
        // result is reported for this step.
        this.logout(applicationContext, null);

        NPAuthListener userListener = new NPAuthListener() {
            @Override
            public void onResult(final int errCode, final String message, final Bundle bundle) {

                // With a null caller listener, the SDK login still runs but the profile query is
                // skipped.
                if (listener == null) return;

                if( errCode != NXToyErrorCode.SUCCESS.getCode() ) {

                    listener.onResult(errCode, message, bundle);

                    return;
                }

                // Every success is followed by a profile query; if that query fails, the login
                // fails with the query's error.
                getUserInfo(activity,new NPAuthListener(){
                    @Override
                    public void onResult(int userInfoErrCode, String userInfoMessage, Bundle userInfo) {

                        if( userInfoErrCode != NXToyErrorCode.SUCCESS.getCode() ) {

                            listener.onResult(userInfoErrCode, userInfoMessage, null);
                        }
                        else {

                            listener.onResult(errCode, message, userInfo );
                        }
                    }
                });
            }
        };
        // A new handler is created for each call, so the once-only delivery applies to each login
        // separately.
        mOAuthLoginInstance.startOauthLoginActivity(activity, new OAuthLoginHandlerWrapper(applicationContext, mOAuthLoginInstance, userListener));
    }

    @Override
    public void logout(Context applicationContext, NPAuthListener listener) {
        // Calls the SDK's logout, not the logoutAndDeleteToken used by DeleteTokenTask. Any
        // listener is told 0 at once.
        mOAuthLoginInstance.logout(applicationContext);
        if(listener!=null){
            listener.onResult(0,null,null);
        }
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Maps login()'s result. A failure becomes an NXPAuthError with the message used for both
     * texts; a success builds provider info from the profile bundle with the Naver login type. The
     * token keeps its Bearer prefix and defaults to empty, so toCharArray never gets null.
     */
    @Override
    public void signIn(@NonNull Activity activity, @NonNull final NXPProviderAuthenticationListener listener) {
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int errCode, String message, Bundle bundle) {
                if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onFailure(new NXPAuthError(errCode, message, message));
                } else {
                    // On success the bundle is never null here, since login() passes the
                    // user-info bundle.
                    String loginId = bundle.getString("KEY_ID");
                    String accessToken = bundle.getString("KEY_ACCESSTOKEN", "");
                    String email = bundle.getString("KEY_EMAIL");
                    // The email is masked before logging, and the token is not logged.
                    ToyLog.d("naver id:" + loginId + " , pw:pw ,email:" + NXStringUtil.getMaskedEmail(email));
                    NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNaver.getValue(), loginId, accessToken.toCharArray(), email);

                    listener.onSuccess(authenticationInfo);
                }
            }
        });
    }

    /**
     * Synchronous: a non-null stored token is returned under KEY_ACCESSTOKEN with the Bearer
     * prefix; otherwise GET_TOKEN_FAILED is reported with no bundle.
     */
    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener) {

        if(listener==null){
            ToyLog.d("listener parameter is null");
            return;
        }

        String strRet = mOAuthLoginInstance.getAccessToken(applicationContext);
        if(strRet!=null)
        {
            Bundle userInfo = new Bundle();
            userInfo.putString("KEY_ACCESSTOKEN", BEARER_AUTHENTICATION_PREFIX + strRet);
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, userInfo);
        }
        else
        {
            listener.onResult(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.getCode(), null, null);
        }
    }

    /**
     * The SDK refresh runs on a new thread, and the callback always runs on the main thread. A
     * null or empty result fails with TOKEN_EXPIRED plus the SDK's last error code and
     * description; otherwise the new token is passed on with the Bearer prefix.
     */
    @Override
    public void refreshAccessToken(@NonNull final Context applicationContext, @NonNull final RefreshAccessTokenCallback callback) {
        new Thread(() -> {
            String accessToken = mOAuthLoginInstance.refreshAccessToken(applicationContext);
            NXActivityUtil.getMainHandler().post(() -> {
                if (NXStringUtil.isNullOrEmpty(accessToken)) {
                    callback.onFailure(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.getCode(),
                            mOAuthLoginInstance.getLastErrorCode(applicationContext).toString(),
                            mOAuthLoginInstance.getLastErrorDesc(applicationContext));
                } else {
                    callback.onSuccess(BEARER_AUTHENTICATION_PREFIX + accessToken);
                }
            });
        }).start();
    }
}
