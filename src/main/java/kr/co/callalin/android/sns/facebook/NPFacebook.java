/*
 * Bridges the SDK's sign-in plugin contract to the Facebook SDK. Login and extra permissions share
 * one path: a LoginManager callback is registered on this instance's callback manager,
 * NPActivityResultManager is told to forward the login request code to it, and then the login
 * screen opens. Profile, friends and deferred app link data come from asynchronous Graph requests
 * whose callbacks answer the listener. App events go to a fresh AppEventsLogger on each call, and
 * sharing and app requests use SDK dialogs.
 */
package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Facebook plugin on the Facebook SDK: login and permissions through LoginManager, profile and
 * friends through the Graph API, app events, sharing and app requests. Activity results reach the
 * SDK's callback manager through NPActivityResultManager.
 */
public class NPFacebook extends NPAuthPlugin {
    /**
     * Name put under KEY_SNS_NAME in the login and token bundles, and returned by getServiceName.
     */
    public static final String SERVICE_NAME = "facebook";

    /** authType of addPermission: read permissions; any other value asks publish permissions. */
    public static final int PERMISSION_TYPE_READ = 0;

    /**
     * Read permissions asked for by login; addPermission passes the caller's list instead.
     */
    private static final List<String> LOGIN_PERMISSIONS = Arrays.asList("public_profile", "email");
    /**
     * Graph fields asked for both the user's own profile and each friend. toUser reads only some
     * of them, and getUserInfo reads middle_name, email and token_for_business directly.
     */
    private static final String USER_FIELDS = "id,name,first_name,middle_name,last_name,email,gender,birthday,picture,token_for_business";

    /**
     * One callback manager per instance: login and share callbacks register on it, and routeResult
     * feeds it activity results, so both sides must use this same object.
     */
    private final CallbackManager callbackManager;
    /**
     * Request for the next page of friends, replaced after each successful friends response; null
     * before the first page and after the last one.
     */
    private GraphRequest nextFriendsRequest;

    public NPFacebook(Activity activity) {
        // Only the application context is passed up; the activity itself is not stored here.
        super(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Registers, under the request code of the given SDK offset, a callback that hands the
     * activity result to callbackManager. This is how login and share results reach the callbacks
     * registered on it.
     */
    private void routeResult(CallbackManagerImpl.RequestCodeOffset offset) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(offset.toRequestCode(), new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Drops the result when the listener is null; getFriends and shareImage call their listeners
     * directly and do not get this guard.
     */
    private static void dispatch(NPAuthListener listener, int code, String message, Bundle bundle) {
        if (listener != null) {
            listener.onResult(code, message, bundle);
        }
    }

    /**
     * Gives a usable token or null: null when the SDK is not initialized, when no token is stored,
     * or when the stored one has expired. isConnected, getAccessToken, getUserInfo and getFriends
     * rely on it.
     */
    private AccessToken currentToken() {
        if (!FacebookSdk.isInitialized()) {
            return null;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null || token.isExpired() ? null : token;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeFaceBook.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public boolean isConnected() {
        return currentToken() != null;
    }

    @Override
    public void isConnect(Context context, NPAuthListener authListener) {
        // Answers at once from the locally stored token, without a network call.
        if (isConnected()) {
            dispatch(authListener, NXToyErrorCode.SUCCESS.getCode(), "", null);
        } else {
            dispatch(authListener, NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
        }
    }

    @Override
    public void login(Activity activity, NPAuthListener authListener) {
        // Login is a read-permission request with login-specific cancel and failure codes.
        requestPermissions(activity, LOGIN_PERMISSIONS, true, NXToyErrorCode.FACEBOOK_LOGIN_USER_CANCELED.getCode(),
                NXToyErrorCode.FACEBOOK_LOGIN_FAIL.getCode(), authListener);
    }

    /**
     * Shared by login and addPermission. It registers a new LoginManager callback that maps
     * success, cancel and error to the given codes, routes the login request code, and only then
     * opens the login screen, because the result comes back through callbackManager.
     */
    private void requestPermissions(Activity activity, Collection<String> permissions, boolean read,
                                    final int cancelCode, final int failCode, final NPAuthListener listener) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                Bundle bundle = new Bundle();
                // A success bundle carries the service name, the Facebook user id and the token
                // string, but no profile fields; those come from getUserInfo.
                bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
                bundle.putString(KEY_ID, token.getUserId());
                bundle.putString(KEY_ACCESSTOKEN, token.getToken());
                dispatch(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }

            @Override
            public void onCancel() {
                dispatch(listener, cancelCode, "user cancel", null);
            }

            @Override
            public void onError(FacebookException error) {
                ToyLog.d("Facebook login failed: " + error);
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null on.
                dispatch(listener, failCode, String.valueOf(error.getMessage()), null);
            }
        });
        routeResult(CallbackManagerImpl.RequestCodeOffset.Login);
        if (read) {
            loginManager.logInWithReadPermissions(activity, permissions);
        } else {
            loginManager.logInWithPublishPermissions(activity, permissions);
        }
    }

    @Override
    public void logout(Context context, NPAuthListener authListener) {
        // Logging out is skipped when the SDK was never initialized, yet success is reported in
        // both cases.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        dispatch(authListener, NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener authListener) {
        AccessToken token = currentToken();
        if (token == null) {
            dispatch(authListener, NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not connected", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
        bundle.putString(KEY_ACCESSTOKEN, token.getToken());
        dispatch(authListener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener authListener) {
        // Kept final so the callback can put the same token string into the result bundle.
        final AccessToken token = currentToken();
        if (token == null) {
            dispatch(authListener, NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                // A null profile or a Graph error fails the call; the Graph message is used when
                // there is one, otherwise the text "no user".
                if (me == null || response.getError() != null) {
                    dispatch(authListener, NXToyErrorCode.FACEBOOK_ME_FAILED.getCode(),
                            response.getError() == null ? "no user" : response.getError().getErrorMessage(), null);
                    return;
                }
                NPAuthUser user = toUser(me);
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ID, user.memID);
                bundle.putString(KEY_NAME, user.name);
                bundle.putString(KEY_FIRSTNAME, user.firstName);
                // middle_name, email and token_for_business are read straight from the response,
                // since NPAuthUser has no fields for them; missing keys give empty strings.
                bundle.putString(KEY_MIDDLENAME, me.optString("middle_name"));
                bundle.putString(KEY_LASTNAME, user.lastName);
                bundle.putString(KEY_EMAIL, me.optString("email"));
                bundle.putString(KEY_PICTURE_URL, user.pictureURL);
                bundle.putInt(KEY_GENDER, user.gender);
                bundle.putString(KEY_BIRTHDAY, user.birthDay);
                bundle.putString(KEY_FB_BIZ_TOKEN, me.optString("token_for_business"));
                bundle.putString(KEY_ACCESSTOKEN, token.getToken());
                dispatch(authListener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", USER_FIELDS);
        // Without this parameter the response would hold only the Graph API's default fields,
        // leaving most bundle values empty.
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds a user from one Graph object. Missing strings come back empty from optString, except
     * pictureURL, which stays null unless picture.data exists.
     */
    private static NPAuthUser toUser(JSONObject json) {
        NPAuthUser user = new NPAuthUser();
        user.memID = json.optString("id");
        user.name = json.optString("name");
        user.firstName = json.optString("first_name");
        user.lastName = json.optString("last_name");
        user.birthDay = json.optString("birthday");
        JSONObject picture = json.optJSONObject("picture");
        if (picture != null && picture.optJSONObject("data") != null) {
            user.pictureURL = picture.optJSONObject("data").optString("url");
        }
        String gender = json.optString("gender");
        // "male" and "female" map directly, and an empty or missing value gives GENDER_NONE. Any
        // other text, e.g. "custom", gives GENDER_OTHER.
        user.gender = "male".equals(gender) ? GENDER_MALE : "female".equals(gender) ? GENDER_FEMALE
                : NXStringUtil.isNullOrEmpty(gender) ? GENDER_NONE : GENDER_OTHER;
        return user;
    }

    /**
     * addition=false starts from the first page; true asks the page after the last one read.
     */
    @Override
    public void getFriends(Context context, boolean addition, final NPAuthFriendsListener friendsListener) {
        AccessToken token = currentToken();
        if (token == null) {
            friendsListener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", false, null);
            return;
        }
        GraphRequest request;
        // With addition true but no stored next page, as on the first call or after the last page,
        // a fresh first-page request is built instead.
        if (addition && nextFriendsRequest != null) {
            request = nextFriendsRequest;
        } else {
            request = GraphRequest.newMyFriendsRequest(token, null);
            Bundle parameters = new Bundle();
            parameters.putString("fields", USER_FIELDS);
            // Page size comes from getFriendLimitCount of the plugin base class, e.g. a limit of
            // 50 asks for 50 friends per page.
            parameters.putString("limit", String.valueOf(getFriendLimitCount()));
            request.setParameters(parameters);
        }
        // The callback is set on whichever request is used, so a stored next-page request reports
        // to the listener of the call that sends it.
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // An error or an empty body ends with hasNext false. nextFriendsRequest is left as
                // it was, so the same page can be asked for again.
                if (response.getError() != null || response.getJSONObject() == null) {
                    friendsListener.onResult(NXToyErrorCode.FACEBOOK_GRAPHAPI_FAIL.getCode(),
                            response.getError() == null ? "no data" : response.getError().getErrorMessage(), false, null);
                    return;
                }
                List<NPAuthUser> friends = new ArrayList<>();
                JSONArray data = response.getJSONObject().optJSONArray("data");
                // The null check on data sits in the loop condition, so a body without a data
                // array gives an empty list rather than a failure.
                for (int i = 0; data != null && i < data.length(); i++) {
                    friends.add(toUser(data.optJSONObject(i)));
                }
                // Stored before the listener runs, so a getFriends call with addition true made
                // from inside the listener already gets the next page. The boolean passed on tells
                // whether one exists.
                nextFriendsRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                friendsListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", nextFriendsRequest != null, friends);
            }
        });
        request.executeAsync();
    }

    public void activateApp(Application application) {
        AppEventsLogger.activateApp(application);
    }

    public void addPermission(Activity activity, List<String> permissions, int authType, NPAuthListener listener) {
        // The permission-register cancel and error codes are used here instead of the login ones.
        requestPermissions(activity, permissions, authType == PERMISSION_TYPE_READ,
                NXToyErrorCode.FACEBOOK_PERM_REGISTER_CANCEL.getCode(), NXToyErrorCode.FACEBOOK_PERM_REGISTER_ERROR.getCode(), listener);
    }

    /**
     * Asks the Graph API for the link the user followed before installing; KEY_URL is empty when
     * there was none.
     */
    public void fetchDeferredAppLinkData(Context context, final NPAuthListener listener) {
        // Checked first because the application id in the request path comes from the initialized
        // SDK.
        if (!FacebookSdk.isInitialized()) {
            dispatch(listener, NXToyErrorCode.FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR.getCode(), "sdk not initialized", null);
            return;
        }
        // The posted body names the deferred app link event and this app's package.
        JSONObject event = new JSONObject();
        try {
            event.put("event", "DEFERRED_APP_LINK");
            event.put("application_package_name", context.getPackageName());
        } catch (JSONException e) {
            dispatch(listener, NXToyErrorCode.FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR.getCode(), e.getMessage(), null);
            return;
        }
        // Posted to the app id's activities edge with a null access token.
        GraphRequest.newPostRequest(null, FacebookSdk.getApplicationId() + "/activities", event, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    dispatch(listener, NXToyErrorCode.FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR.getCode(), response.getError().getErrorMessage(), null);
                    return;
                }
                JSONObject json = response.getJSONObject();
                Bundle bundle = new Bundle();
                // A missing body and a missing applink_url both give an empty string, so success
                // alone does not mean a link exists.
                bundle.putString(KEY_URL, json == null ? "" : json.optString("applink_url", ""));
                dispatch(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        }).executeAsync();
    }

    private AppEventsLogger logger() {
        // Creates a new logger on each call, bound to the base class's application context;
        // nothing is cached between events.
        return AppEventsLogger.newLogger(applicationContext);
    }

    /** JSON object text to event parameters; null or bad text gives none. */
    private static Bundle toBundle(String jsonParams) {
        Bundle bundle = new Bundle();
        if (NXStringUtil.isNullOrEmpty(jsonParams)) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(jsonParams);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as a string, e.g. {"level":5} gives level="5".
                bundle.putString(key, json.optString(key));
            }
        } catch (JSONException e) {
            ToyLog.d("Facebook event params are not JSON: " + e);
        }
        return bundle;
    }

    public void logEvent(String eventName) {
        logger().logEvent(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        logger().logEvent(eventName, valueToSum);
    }

    public void logEvent(String eventName, String jsonParams) {
        logger().logEvent(eventName, toBundle(jsonParams));
    }

    public void logEvent(String eventName, double valueToSum, String jsonParams) {
        logger().logEvent(eventName, valueToSum, toBundle(jsonParams));
    }

    public void logPurchase(Double purchaseAmount, String currency, String jsonParams) {
        // purchaseAmount must not be null, since it is unboxed, and currency must be a valid ISO
        // 4217 code, or Currency.getInstance throws.
        logger().logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency), toBundle(jsonParams));
    }

    public void setIsDebugEnabled(boolean isDebugEnabled) {
        FacebookSdk.setIsDebugEnabled(isDebugEnabled);
    }

    /**
     * One share callback for both share paths: success puts the post id under KEY_POST_ID, cancel
     * uses the general LOGIN_USER_CANCELED code, and an error uses the errorCode given.
     */
    private FacebookCallback<Sharer.Result> shareCallback(final int errorCode, final NPShareResult result) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shared) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_POST_ID, shared.getPostId());
                result.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }

            @Override
            public void onCancel() {
                result.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
            }

            @Override
            public void onError(FacebookException error) {
                result.onResult(errorCode, String.valueOf(error.getMessage()), null);
            }
        };
    }

    /**
     * Lets share and shareImage adapt that callback to their different listener types.
     */
    private interface NPShareResult {
        void onResult(int errorCode, String message, Bundle bundle);
    }

    /**
     * Shares a link with the content as its quote. savedInstanceState is the calling dialog's
     * state; the share dialog keeps none of its own.
     */
    public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url,
                      String imageUrl, final NPAuthListener listener) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, shareCallback(NXToyErrorCode.FACEBOOK_SHARE_ERROR.getCode(),
                (code, message, bundle) -> dispatch(listener, code, message, bundle)));
        // The content text becomes the link's quote; the URL is attached only when
        // NXStringUtil.isNotNull accepts it.
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setQuote(content);
        if (NXStringUtil.isNotNull(url)) {
            builder.setContentUrl(Uri.parse(url));
        }
        // Routed before show so that the dialog's activity result reaches callbackManager and the
        // callback registered above.
        routeResult(CallbackManagerImpl.RequestCodeOffset.Share);
        dialog.show(builder.build());
    }

    public void shareImage(Activity activity, Bitmap image, final NPListener listener) {
        if (image == null) {
            // A null image fails at once without opening a dialog.
            listener.onResult(new NXToyResult(NXToyErrorCode.FACEBOOK_SHARE_IMAGE_ERROR.getCode(), "no image", "no image"));
            return;
        }
        ShareDialog dialog = new ShareDialog(activity);
        // The share text fills both text fields of NXToyResult, and the post id bundle is dropped.
        dialog.registerCallback(callbackManager, shareCallback(NXToyErrorCode.FACEBOOK_SHARE_IMAGE_ERROR.getCode(),
                (code, message, bundle) -> listener.onResult(new NXToyResult(code, message, message))));
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        routeResult(CallbackManagerImpl.RequestCodeOffset.Share);
        dialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    /**
     * Sends an app request to the given friends (all friends may be picked when the list is
     * empty) through the SDK's web dialog.
     */
    public void invite(Activity activity, List<String> memIds, String message, String url, final NPAuthListener listener) {
        Bundle parameters = new Bundle();
        parameters.putString("message", message);
        if (memIds != null && !memIds.isEmpty()) {
            // Recipient ids are joined with commas, e.g. ["11","22"] gives "11,22". With no ids,
            // no "to" parameter is sent.
            parameters.putString("to", String.join(",", memIds));
        }
        if (NXStringUtil.isNotNull(url)) {
            parameters.putString("data", url);
        }
        try {
            new WebDialog.Builder(activity, "apprequests", parameters)
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            if (error != null) {
                                dispatch(listener, NXToyErrorCode.FACEBOOK_APP_INVITE_ERROR.getCode(), String.valueOf(error.getMessage()), null);
                            } else {
                                // On success the dialog's own result values are passed on as the
                                // bundle.
                                dispatch(listener, NXToyErrorCode.SUCCESS.getCode(), "", values);
                            }
                        }
                    }).build().show();
        } catch (Exception e) {
            // Exceptions thrown while building or showing the dialog are reported with the invite
            // error code rather than thrown to the caller.
            ToyLog.d("Facebook invite failed: " + e);
            dispatch(listener, NXToyErrorCode.FACEBOOK_APP_INVITE_ERROR.getCode(), e.getMessage(), null);
        }
    }
}
