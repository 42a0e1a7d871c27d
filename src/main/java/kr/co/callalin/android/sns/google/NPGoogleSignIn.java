/*
 * Google sign-in plugin built on a GoogleApiClient with the Google Sign-In API. The constructor
 * reads an optional server web client ID from manifest meta-data and requests email, ID and
 * profile, plus an ID token when that ID is present; it then starts connecting at once.
 * Interactive login registers an activity-result callback for RC_SIGN_IN, then launches the
 * sign-in activity, and handleSignInResult turns the result into a Bundle that signIn maps to
 * NXPProviderAuthenticationInfo. isConnect, getUserInfo and getAccessToken use silent sign-in and
 * report GOOGLE_NOT_CONNECTED while the client is not connected. Static helpers check Play
 * services availability and show its error dialog.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

// Client used to sign in with Google APIs

public class NPGoogleSignIn extends NPAuthPlugin implements GoogleApiClient.ConnectionCallbacks,  NXPSignIn{
    /**
     * Returned by getServiceName; handleSignInResult writes the same text under KEY_SNS_NAME as a
     * literal.
     */
    public static final String SERVICE_NAME = "google";

    public static final int SERVICE_MISSING = 1;
    public static final int SUCCESS = 0;

    /**
     * Built and connected once in the constructor; connect() is asynchronous, so isConnected can
     * be false right after construction, and every silent-sign-in method checks it first.
     */
    private final GoogleApiClient mGoogleApiClient;



    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    public NPGoogleSignIn(Context context) {
        super(context);

        // Stays null when the key is missing or the lookup fails, and then no ID token is
        // requested.
        String serverWebClientId = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
            // A missing meta-data bundle leaves the server web client ID null.
            if (ai.metaData != null) {
                serverWebClientId = ai.metaData.getString("com.google.oauth.server_web_client_id");
            }
            ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn, "NPGoogleSignIn(), serverWebClientId:" + serverWebClientId);

        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.e("Google server web clientID CHECK! " + e.getMessage());
        }

        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile();

        // Without this request account.getIdToken() is null, and the placeholder token
        // "GoogleSignIn_Token" is used further down.
        if(NXStringUtil.isNotEmpty(serverWebClientId)){
            optionsBuilder.requestIdToken(serverWebClientId);
        }

        GoogleSignInOptions gso = optionsBuilder.build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Connect to the Google Play services
        mGoogleApiClient.connect();
    }

    @Override
    public void signIn(@NonNull final Activity activity, @NonNull final NXPProviderAuthenticationListener listener)  {
        // Adapts the Bundle-based login result into the platform listener; the payload keys read
        // here are the ones handleSignInResult writes.
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle payload) {

                // Any code other than SUCCESS, user cancel included, becomes an NXPAuthError whose
                // two text fields both carry errorDetail.
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()){
                    NXPAuthError error = new NXPAuthError(errorCode, errorDetail, errorDetail);
                    listener.onFailure(error);
                }else{

                    String authId = payload.getString("KEY_ID");
                    // handleSignInResult always stores a token (the ID token or the placeholder),
                    // so the empty default applies only to a payload without that key.
                    String authToken = payload.getString("KEY_ACCESSTOKEN", "");
                    String email = payload.getString("KEY_EMAIL");
                    String name = payload.getString("KEY_PERSON_NAME");

                    // The email is masked, and the literal "pw" is logged in place of the token.
                    ToyLog.d("google id:" + authId + " , pw:" + "pw" + " ,email:"+ NXStringUtil.getMaskedEmail(email));
                    // The token goes in as a char array, and the display name is added afterwards
                    // through UpdateBuilder.
                    NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeGoogle.getValue(), authId, authToken.toCharArray(), email);
                    NXPProviderAuthenticationInfo updatedInfo = new NXPProviderAuthenticationInfo.UpdateBuilder(info)
                            .setName(name)
                            .build();

                    listener.onSuccess(updatedInfo);
                }


            }
        });
    }

    @Override
    public void logout(final Context context,  final NPAuthListener logoutListener)
    {
        // When connected, it signs out and reports 0 whatever Status comes back; when not
        // connected, it reports 0 straight away without calling signOut.
        if(mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                if(logoutListener != null){
                    logoutListener.onResult(0, "", null);
                }
                }
            });
        }else{
            if(logoutListener != null){
                logoutListener.onResult(0, "", null);
            }
        }
    }

    @Override
    public void login(Activity activity, final NPAuthListener loginListener) {
        // The callback is registered before the activity starts, so NPActivityResultManager
        // already has a handler when the RC_SIGN_IN result arrives.
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(requestCode == RC_SIGN_IN){
                    // RESULT_OK is parsed into a GoogleSignInResult and RESULT_CANCELED maps to
                    // the user-cancel code; any other value maps to the generic failure, e.g.
                    // resultCode 5 gives "google error code:5".
                    if( resultCode == Activity.RESULT_OK ){
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result, loginListener);
                    }else if(resultCode == Activity.RESULT_CANCELED){
                        // google login User Cancel
                        loginListener.onResult(NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(), "user cancel", null);
                    }else{
                        // google login fail
                        loginListener.onResult(NXToyErrorCode.GOOGLE_LOGIN_FAIL.getCode(), "google error code:" + resultCode, null);
                    }
                }
            }
        });
        // start Google Login Activity
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The outcome reaches loginListener only through the registered callback, never through
        // this method's return.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public boolean isConnected() {
        // Reflects the GoogleApiClient connection, not whether a Google account is signed in.
        return mGoogleApiClient.isConnected();
    }

    @Override
    public void isConnect(Context context, final NPAuthListener isConnectedListener) {
        //silentLogin
        if(mGoogleApiClient.isConnected()) {
            // Silent sign-in gives a result without UI; success reports 0, and failure reports
            // GOOGLE_NOT_CONNECTED. The listener is called without a null check, so it must be
            // non-null.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    //google login success

                    if (googleSignInResult.isSuccess()) {
                        ToyLog.d("isSuccess");
                        isConnectedListener.onResult(0, "", null);
                    } else {
                        // google login failed
                        ToyLog.d("isFailed");
                        isConnectedListener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "silent login failed", null);
                    }
                }
            });
        }else{
            isConnectedListener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }
    }

    @Override
    public void getUserInfo(final Context applicationContext, final NPAuthListener getUserInfoListener)
    {
        //silentLogin
        if(mGoogleApiClient.isConnected()) {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);


            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    //google login success

                    if (googleSignInResult.isSuccess()) {
                        GoogleSignInAccount currentSignIn = googleSignInResult.getSignInAccount();
                        ToyLog.dd("Google signIn was succeed. account id is " + currentSignIn.getId());
                        // KEY_ACCOUNTNAME and KEY_PERSON_NAME both hold the display name, and
                        // KEY_PICTURE_URL is an empty string when the account has no photo.
                        Bundle bundle = new Bundle();

                        bundle.putString("KEY_ID", currentSignIn.getId());
                        bundle.putString("KEY_ACCOUNTNAME", currentSignIn.getDisplayName());
                        bundle.putString("KEY_EMAIL", currentSignIn.getEmail());
                        bundle.putString("KEY_PERSON_NAME", currentSignIn.getDisplayName());
                        Uri photoUrl = currentSignIn.getPhotoUrl();
                        String photoURLString = "";

                        if (photoUrl != null) {
                            photoURLString = photoUrl.toString();
                        }

                        bundle.putString("KEY_PICTURE_URL", photoURLString);

                        // for get idtoken
                        GoogleSignInAccount currentAccount = googleSignInResult.getSignInAccount();
                        String googleAccessToken = "GoogleSignIn_Token";
                        // Falls back to the same placeholder token as handleSignInResult when no
                        // ID token was issued.
                        if (currentAccount != null && NXStringUtil.isNotNull(currentAccount.getIdToken())) {
                            googleAccessToken = currentAccount.getIdToken();
                        }
                        bundle.putString("KEY_ACCESSTOKEN", googleAccessToken);
                        getUserInfoListener.onResult(0, "", bundle);
                    } else {
                        // Uses a separate failure code from the not-connected branch below.
                        getUserInfoListener.onResult(NXToyErrorCode.GOOGLE_GET_PERSON_FAILED.getCode(), "silent login failed", null);
                        // google login failed
                    }
                }
            });
        }else{
            getUserInfoListener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }
    }

    @Override
    public void getAccessToken(Context context, final NPAuthListener getAccessTokenListener) {
        //silentLogin
        if(mGoogleApiClient.isConnected()){
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    //google login success
                    if (googleSignInResult.isSuccess()) {
                        ToyLog.d("isSuccess");
                        // Routes success through handleSignInResult, so the Bundle matches the one
                        // interactive login produces.
                        handleSignInResult(googleSignInResult, getAccessTokenListener);
                    } else {
                        // google login failed
                        ToyLog.d("isFailed");
                        getAccessTokenListener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "silent login failed", null);
                    }
                }
            });
        }else{
            getAccessTokenListener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }


    }

    @Override
    public void getFriends(Context context, boolean loadMoreFriend, NPAuthFriendsListener authFriendsListener)
    {
        // not have friend
        authFriendsListener.onResult(90200, "not support", false, null);
    }

    /**
     * Success builds the Bundle consumed by signIn, and a null ID token is replaced by the
     * placeholder so KEY_ACCESSTOKEN is never null. Failure forwards the Status code and message.
     * The listener may be null, in which case the result is dropped.
     */
    public void handleSignInResult(GoogleSignInResult result, NPAuthListener responseListener)
    {
        ToyLog.d("Handle google SignIn. handleSignInResult:" + result.toString());
        if(result.isSuccess()){
            GoogleSignInAccount account = result.getSignInAccount();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ID", account.getId());
            bundle.putString("KEY_SNS_NAME", "google");
            String idToken = account.getIdToken();
            if(idToken == null){
                idToken = "GoogleSignIn_Token";
            }
            bundle.putString("KEY_ACCESSTOKEN", idToken);
            bundle.putString("KEY_EMAIL", account.getEmail());
            bundle.putString("KEY_PERSON_NAME", account.getDisplayName());
            if(responseListener != null){
                responseListener.onResult(0, "",  bundle);
            }
        }else{
            if(responseListener != null) {
                responseListener.onResult(result.getStatus().getStatusCode(), result.getStatus().getStatusMessage(), null);
            }
        }
    }



    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        // The same value signIn uses as the login type in NXPProviderAuthenticationInfo.
        return NXToyLoginType.LoginTypeGoogle.getValue();
    }


    /**
     * Must be the same code at registration, in the callback's check and in
     * startActivityForResult, or the result is not handled.
     */
    public final static int RC_SIGN_IN = 9010;

    /**
     * Nothing waits on this, so callers see a not-connected client until the connection completes.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Request code passed to the Play services error dialog.
     */
    public final static int REQUEST_PLAY_SERVICES_RESOLUTION = 9001;



    /**
     * Returns the Play services status code, which is ConnectionResult.SUCCESS (0) when services
     * are usable; the dialog is shown only when the error is user-resolvable and bShowErrorDialog
     * is true.
     */
    public static int isAvailable(final Activity activity, final boolean bShowErrorDialog) {



        final int nResultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());

        if(GoogleApiAvailability.getInstance().isUserResolvableError(nResultCode) && bShowErrorDialog) {
            showGoogleErrorDialog(activity, nResultCode);
        }

        return nResultCode;
    }


    public static void showGoogleErrorDialog(final Activity activity, final int resultCode)
    {
        Runnable runnable = new Runnable() {

            public void run() {
                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, REQUEST_PLAY_SERVICES_RESOLUTION).show();
            }
        };
        // Posting to the UI thread lets this be called from any thread.
        activity.runOnUiThread(runnable);
    }
}
