/*
 * Routes social-network (SNS) operations for the logged-in session to per-network auth plugins
 * taken from NXPProviderManager, and reports each outcome to an NPListener as an NXToyResult
 * subclass. Connecting and disconnecting pair a plugin login or logout with server requests that
 * link or unlink the network's member ID to the NPSN. The outcome is recorded through
 * NXToySessionManager.setSnsEnable, which queryAllConnectionStatus later reads back. Friend
 * lookups fetch friends from a plugin, send their member IDs to the server in one request, and
 * pair the returned NPSN list with the friend list by index. Facebook-only features go through the
 * Facebook provider, and share sends a plain-text intent to a chosen app or shows a share dialog.
 * Most results arrive later in plugin or request callbacks, not as return values.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.result.NXAuthConnectionStatusListResult;
import kr.co.callalin.npaccount.auth.result.NXAuthResult;
import kr.co.callalin.npaccount.auth.result.NXAuthTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAppLinkDataResult;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;
import kr.co.callalin.npaccount.auth.result.model.NXAuthToken;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Has no instance fields: connection state lives in NXToySessionManager and plugins in
 * NXPProviderManager, so the single instance only coordinates calls between them.
 */
public class NXPSNSManager {
    /**
     * 친구목록
     */
    public static final String FRIEND_FILTER_TYPE_FRIENDS = "friends";
    /**
     * 초대할 수 있는 SNS 친구목록
     */
    public static final String FRIEND_FILTER_TYPE_INVITES = "invites";

    /**
     * Holder class whose static field is built when getInstance first touches Singleton, so the
     * manager is created on first use and the same object is returned on every later call.
     */
    private static class Singleton {
        private static final NXPSNSManager instance = new NXPSNSManager();
    }

    /**
     * Singleton pattern
     *
     * @return
     */
    public static NXPSNSManager getInstance() {
        return Singleton.instance;
    }

    /**
     * SNS type에 해당하는 provider (Google 포함)
     * @param snsType
     * @return 지원하지 않는 type이면 null
     */
    @Nullable
    private NPAuthPlugin getLegacySnsProvider(int snsType) {
        // Converts the int type to the login-type enum. Facebook, Twitter, Amazon, Line and Google
        // are looked up through NXPProviderManager, and any other type gives null. Whatever the
        // manager returns, including null, is passed through. Only getUserInfo uses this lookup,
        // which is why Google is accepted there but not in connect, disconnect or friend lookups.
        NPAuthPlugin authPlugin = null;
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType)) {
            case LoginTypeFaceBook:
            case LoginTypeTwitter:
            case LoginTypeAmazon:
            case LoginTypeLine:
            case LoginTypeGoogle:
                authPlugin = NXPProviderManager.getInstance().getProvider(snsType);
                break;
            default:
                authPlugin = null;
        }
        return authPlugin;
    }

    /**
     * Same lookup as getLegacySnsProvider except that Google is left out, so Google and every
     * unlisted type give null. connectToNpsn, disconnectFromNpsn and both getFriends overloads
     * treat a null here as an unsupported type and report it without calling any plugin.
     */
    @Nullable
    private NPAuthPlugin getSnsProvider(int snsType) {
        NPAuthPlugin authPlugin = null;
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType)) {
            case LoginTypeFaceBook:
            case LoginTypeTwitter:
            case LoginTypeAmazon:
            case LoginTypeLine:
                authPlugin = NXPProviderManager.getInstance().getProvider(snsType);
                break;
            default:
                authPlugin = null;
        }
        return authPlugin;
    }

    /**
     * Supplies result.name for connect and disconnect results. Only Facebook, Twitter and Amazon
     * have names, so Line and every other type leave the name null. These are the same lowercase
     * strings queryAllConnectionStatus matches against getServiceName().
     */
    @Nullable
    private String getSnsServiceName(int snsType) {
        String serviceName = null;
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType)) {
            case LoginTypeFaceBook:
                serviceName = "facebook";
                break;
            case LoginTypeTwitter:
                serviceName = "twitter";
                break;
            case LoginTypeAmazon:
                serviceName = "amazon";
                break;
            default:
        }
        return serviceName;
    }




    /**
     * 퍼블리셔 앱에 연결한 sns의 친구의 유저정보
     *
     * @param authUser 친구의 맴버아이디 등의 정보
     * @param npsn     NPSN
     * @param snsType 연결한 sns type
     * @return 친구의 유저정보
     */
    private NXToyUserInfo makeFriendUserInfo(NPAuthUser authUser, long npsn, int snsType) {
        // Merges a plugin friend with the NPSN the server returned for that friend. guid is the
        // decimal text of the NPSN, for example 123 gives "123", while 0, meaning the friend has
        // no account, gives null. The SNS member ID goes into both memID and subID, and memType
        // records which network the friend came from.
        NXToyUserInfo userInfo = new NXToyUserInfo();
        userInfo.npsn = npsn;
        userInfo.guid = (npsn != 0L) ? Long.toString(npsn) : null;
        userInfo.memID = authUser.memID;
        userInfo.subID = authUser.memID;
        userInfo.name = authUser.name;
        userInfo.gender = authUser.gender;
        userInfo.pictureUrl = authUser.pictureURL;
        userInfo.age_range_max = authUser.agerangeMax;
        userInfo.age_range_min = authUser.agerangeMin;
        userInfo.birthDay = authUser.birthDay;
        userInfo.memType = snsType;

        userInfo.firstName = authUser.firstName;
        userInfo.lastName = authUser.lastName;
        return userInfo;
    }

    /**
     * NPSN과 SNS를 연결하는 메소드
     * @param activity
     * @param snsType 연결하고자 하는 SNS type
     * @param listener
     */
    public void connectToNpsn(@NonNull final Activity activity, final int snsType, final NPListener listener) {
        final NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        // The result is prefilled with type, name and request tag, so every path, success or
        // error, reports the same object and a failure only overwrites the error fields.
        final NXAuthResult snsResult = new NXAuthResult();
        snsResult.result.type = snsType;
        snsResult.result.name = getSnsServiceName(snsType);
        snsResult.requestTag = NXToyRequestTag.getSnsConnectCodeFromSnsType(snsType);

        final NPAuthPlugin snsProvider = getSnsProvider(snsType);
        // An unsupported type is reported as UNSUPPORTED; with a null listener the call simply
        // returns, and no login is attempted in either case.
        if (snsProvider ==  null) {
            ToyLog.d("Social Provider for type(" + snsType + ") is not supported.");
            if (listener != null) {
                snsResult.errorCode = NXToyErrorCode.UNSUPPORTED.getCode();
                snsResult.errorText = "Unsupported type";
                snsResult.errorDetail = "Unsupported type";
                listener.onResult(snsResult);
            }
            return;
        }

        // Checked before any plugin call: a login type the enum rejects means there is no usable
        // session, and the caller gets TOYSERVER_AUTH_NOT_VALID with a localized text.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        if (!NXToyLoginType.isValidLoginType(currentLoginType)) {
            if (listener != null) {
                String errorMsg = localManager.getString(R.string.npres_get_userinfo_fail);
                snsResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                snsResult.errorText = errorMsg;
                snsResult.errorDetail = errorMsg;
                listener.onResult(snsResult);
            }
            return;
        }

        // A guest may connect if either the plugin allows it or the app configuration does; the
        // configuration is read only when the plugin says no.
        boolean supportSocialConnectWithGuest = snsProvider.supportSocialConnectWithGuest();
        if (!supportSocialConnectWithGuest) {
            supportSocialConnectWithGuest = NXPApplicationConfigManager.getInstance().isSupportSnsConnectWithGuest();
        }

        // Guests are refused unless one of the two flags allowed it. The error fields are filled
        // even when the listener is null, but nothing is reported in that case.
        if (currentLoginType == NXToyLoginType.LoginTypeGuest.getValue() && !supportSocialConnectWithGuest) {
            snsResult.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
            snsResult.errorText = localManager.getString(R.string.npres_dont_connect_with_guest);
            snsResult.errorDetail = "The guest account cannot use the SNS connection.";
            if (listener != null) {
                listener.onResult(snsResult);
            }
            return;
        }

        // Connecting the network the session already logged in with is refused, for example a
        // Twitter login calling connect for Twitter gets SNS_ALREADY_LOGIN.
        if (currentLoginType == snsType) {
            snsResult.errorCode = NXToyErrorCode.SNS_ALREADY_LOGIN.getCode();
            snsResult.errorText = localManager.getString(R.string.npres_already_login);
            snsResult.errorDetail = "already login";
            if (listener != null) {
                listener.onResult(snsResult);
            }
            return;
        }

        // The plugin login is posted to the activity's UI thread, so this method can be called
        // from any thread; the outcome arrives later through the NPAuthListener below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                snsProvider.login(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                        // This Twitter code is tested before the generic failure branch, so it is
                        // reported with the fixed code 89 and its own text instead of the
                        // localized login-failed text; the plugin message is kept as detail.
                        if (errorCode == NXToyErrorCode.TWITTER_INVALID_TOKEN.getCode()) {
                            if (listener != null) {
                                snsResult.errorCode = 89;
                                snsResult.errorText = "Invalid or expired token";
                                snsResult.errorDetail = errorMessage;
                                listener.onResult(snsResult);
                            }
                            return;
                        }

                        // Any other plugin failure keeps the plugin's code, uses the localized
                        // login-failed text, and leaves the session flag untouched.
                        if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            if (listener != null) {
                                snsResult.errorCode = errorCode;
                                snsResult.errorText = localManager.getString(R.string.npres_loginfailed);
                                snsResult.errorDetail = errorMessage;
                                listener.onResult(snsResult);
                            }
                            return;
                        }

                        // Plugins that need it must have the member ID from the login bundle's
                        // KEY_ID linked to the NPSN on the server before the connection counts;
                        // the others are marked enabled right away and succeed without a server
                        // call.
                        if (snsProvider.needToLinkMemIdToNpsn()) {
                            NXToyLinkMemIDtoNPSNRequest request = new NXToyLinkMemIDtoNPSNRequest(bundle.getString("KEY_ID"), snsType);
                            NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                                @Override
                                public void onComplete(NXToyResult result) {
                                    // On server success the session flag is set. On failure the
                                    // plugin is logged out without waiting (null listener), so the
                                    // plugin is not left logged in without a server link; the
                                    // server error is copied into the result and the flag is
                                    // cleared. The listener is called in both cases.
                                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                        NXToySessionManager.getInstance().setSnsEnable(snsType, true);
                                    } else {
                                        snsProvider.logout(activity, null);
                                        snsResult.errorCode = result.errorCode;
                                        snsResult.errorText = result.errorText;
                                        snsResult.errorDetail = result.errorDetail;
                                        NXToySessionManager.getInstance().setSnsEnable(snsType, false);
                                    }
                                    if (listener != null) {
                                        listener.onResult(snsResult);
                                    }
                                }
                            });
                        } else {
                            NXToySessionManager.getInstance().setSnsEnable(snsType, true);
                            if (listener != null) {
                                listener.onResult(snsResult);
                            }
                        }
                    }
                });
            } // end of run()
        });
    }

    /**
     * SNS 목록 전부의 연결을 해제한다.
     *
     * @param context
     */
    public void disconnectAll(@NonNull Context context) {
        // Logs out every plugin from getAllSNSList and, separately, the Kakao provider, passing no
        // listener, so this returns without waiting for any logout. Session flags and server links
        // are not touched here.
        List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        for (NPAuthPlugin snsProvider : snsList) {
            snsProvider.logout(context, null);
        }
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider != null) {
            kakaoProvider.logout(context, null);
        }
    }

    /**
     * NPSN과 연결되어 있는 SNS를 해제하는 메소드
     * @param context
     * @param snsType 해제하고자 하는 SNS type
     * @param listener
     */
    public void disconnectFromNpsn(final Context context, final int snsType, final NPListener listener) {
        // Follows the same pre-checks as connectToNpsn: unsupported type, then invalid session,
        // each reported before any plugin call.
        final NXAuthResult snsResult = new NXAuthResult();
        final NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(context);
        snsResult.result.type = snsType;
        snsResult.result.name = getSnsServiceName(snsType);
        snsResult.requestTag = NXToyRequestTag.getSNSDisconnectCodeFromSnsType(snsType);

        final NPAuthPlugin snsPlugin = getSnsProvider(snsType);
        if (snsPlugin == null) {
            ToyLog.d("Social Provider for type(" + snsType + ") is not supported.");
            if (listener != null) {
                snsResult.errorCode = NXToyErrorCode.UNSUPPORTED.getCode();
                snsResult.errorText = "Unsupported type";
                snsResult.errorDetail = "Unsupported type";
                listener.onResult(snsResult);
            }
            return;
        }

        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        if (!NXToyLoginType.isValidLoginType(currentLoginType)) {
            if (listener != null) {
                String errorMsg = localManager.getString(R.string.npres_get_userinfo_fail);
                snsResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                snsResult.errorText = errorMsg;
                snsResult.errorDetail = errorMsg;
                listener.onResult(snsResult);
            }
            return;
        }

        // The network used for the current login cannot be disconnected; for example a Facebook
        // login calling disconnect for Facebook gets SNS_DONT_DISCONNECT_LOGINED_SNS.
        if (snsType == currentLoginType) {
            ToyLog.d("Disconnect With NPSN. CurrentLoginType :" + currentLoginType + ", snsType :" + snsType);
            if (listener != null) {
                snsResult.errorCode = NXToyErrorCode.SNS_DONT_DISCONNECT_LOGINED_SNS.getCode();
                snsResult.errorText = localManager.getStringEx(R.string.npres_dont_disconnect_logined_sns, "");
                snsResult.errorDetail = "Do not logout logined sns";
                listener.onResult(snsResult);
            }
            return;
        }

        // Plugin logout happens first. A failure is reported with the plugin's code and its
        // message as both text and detail, and the session flag is left as it was.
        snsPlugin.logout(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    snsResult.errorCode = errorCode;
                    snsResult.errorText = errorMessage;
                    snsResult.errorDetail = errorMessage;
                    if (listener != null) {
                        listener.onResult(snsResult);
                    }
                    return;
                }

                // The flag is cleared as soon as logout succeeds, before any server unlink, so
                // queryAllConnectionStatus reports this network as disconnected whatever the
                // unlink request returns.
                NXToySessionManager.getInstance().setSnsEnable(snsType, false);
                if (snsPlugin.needToLinkMemIdToNpsn()) {
                    NXToyUnlinkMemIDtoNPSNRequest request = new NXToyUnlinkMemIDtoNPSNRequest(snsType);
                    // The unlink result is only logged; the listener receives snsResult with the
                    // fields set at the top, whatever the server answered.
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {
                            ToyLog.d("unlink result:" + result);
                            if (listener != null) {
                                listener.onResult(snsResult);
                            }
                        }
                    });
                }
                else {
                    if (listener != null) {
                        listener.onResult(snsResult);
                    }
                }
            }
        });
    }

    /**
     * Facebook App Activate
     * @param application
     */
    public void fbActivateApp(Application application) {
        // Without a Facebook provider this only logs and returns. fbLogEvent, fbLogPurchase and
        // fbSetIsDebugEnabled follow the same pattern and have no listener to report to.
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        fbProvider.activateApp(application);
    }

    /**
     * FB 추가 권한 요청 메소드
     * @param activity
     * @param permissions 추가하고자 하는 권한들
     * @param authType 권한 요청 타입
     * @param listener
     */
    public void fbAddPermission(Activity activity, List<String> permissions, int authType, final NPListener listener) {
        // A missing Facebook provider is reported as UNSUPPORTED, tagged RequestPermissions so the
        // caller can tell which request failed.
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            if (listener != null) {
                NXToyResult result = new NXToyResult(
                    NXToyErrorCode.UNSUPPORTED.getCode(),
                    "Unsupported type",
                    "Unsupported type",
                    NXToyRequestTag.RequestPermissions.getValue()
                );
                listener.onResult(result);
            }
            return;
        }

        fbProvider.addPermission(activity, permissions, authType, new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                // The listener is checked only inside the callback, so the permission request
                // still runs when no listener is given; its outcome is just logged and dropped.
                if( listener == null) {
                    ToyLog.d("fbAddPermission listener param is null");
                    return;
                }
                // errorText is empty on success and "Please agree permission" on any failure; the
                // plugin's own message always goes into errorDetail.
                String message = "";
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    message = "Please agree permission";
                }

                NXToyResult result = new NXToyResult(errorCode, message, errorMessage);
                result.requestTag = NXToyRequestTag.RequestPermissions.getValue();
                listener.onResult(result);
            }
        });
    }

    /**
     * NPFacebook 딥링크 받아오기
     * @param context
     * @param listener
     */
    public void fbFetchDeferredAppLink(@NonNull Context context, final NPListener listener) {
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            if (listener != null) {
                NXToyResult result = new NXToyResult(
                    NXToyErrorCode.UNSUPPORTED.getCode(),
                    "Unsupported type",
                    "Unsupported type",
                    NXToyRequestTag.FetchDeferredAppLink.getValue()
                );
                listener.onResult(result);
            }
            return;
        }
        // Asks the Facebook provider for a deferred app link and wraps the answer in an
        // NXToyAppLinkDataResult tagged FetchDeferredAppLink.
        fbProvider.fetchDeferredAppLinkData(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                // The plugin message serves as both text and detail. The URL is read from the
                // KEY_URL bundle entry only on success, so a failed fetch leaves result.url at its
                // default.
                NXToyAppLinkDataResult result = new NXToyAppLinkDataResult(errorCode, errorMessage, errorMessage);
                result.requestTag = NXToyRequestTag.FetchDeferredAppLink.getValue();

                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String url = bundle.getString("KEY_URL");
                    result.result.url = url;
                }

                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * NPFacebook Friends list 받아오기
     * @param context
     * @param nextPage 0이면 첫번째 페이지 받아오고, 0보다 크면 다음페이지 받아옴
     * @param listener
     */
    public void fbGetFriends(@NonNull Context context, int nextPage, final NPListener listener) {
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            if (listener != null) {
                NXToyResult result = new NXToyResult(
                    NXToyErrorCode.UNSUPPORTED.getCode(),
                    "Unsupported type",
                    "Unsupported type",
                    NXToyRequestTag.GetFriends.getValue()
                );
                listener.onResult(result);
            }
            return;
        }

        // The plugin is given the application context rather than the caller's context, and the
        // same context is used for the localized failure text in the callback.
        final Context applicationContext = context.getApplicationContext();
        // Only a first-page or next-page flag reaches the plugin: 0 or a negative value asks for
        // the first page, and any positive value asks for the next one, so nextPage 3 behaves the
        // same as 1.
        boolean isNextPage = nextPage <= 0 ? false : true;
        fbProvider.getFriends(applicationContext, isNextPage, new NPAuthFriendsListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, boolean hasNext, List<NPAuthUser> friendList) {
                if( listener == null) {
                    ToyLog.d("fbGetFriends listener param is null");
                    return;
                }

                // Failures become an NXToyMapResult with localized text and the plugin message as
                // detail, tagged GetFriends.
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String message = NXToyLocaleManager.getInstance(applicationContext).getStringEx(R.string.npres_get_friend_failed, "");
                    NXToyMapResult result = new NXToyMapResult(errorCode, message, errorMessage);
                    result.requestTag = NXToyRequestTag.GetFriends.getValue();
                    listener.onResult(result);
                    return;
                }

                NXToyMapResult result = new NXToyMapResult();
                result.requestTag = NXToyRequestTag.GetFriends.getValue();
                // On success "friends" holds the plugin's user list as is, with no NPSN lookup
                // unlike getFriends, and "hasNext" is stored as 1 or 0 instead of a boolean.
                result.result.put("friends", friendList);
                result.result.put("hasNext", hasNext == true ? 1 : 0);
                listener.onResult(result);
            }

        });
    }

    /**
     * Facebook Log Event
     * @param eventName
     */
    public void fbLogEvent(String eventName) {
        // Each fbLogEvent overload forwards its arguments unchanged to the provider method with
        // the same parameters.
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        fbProvider.logEvent(eventName);
    }

    /**
     * Facebook Log Event
     * @param eventName
     * @param valueToSum
     */
    public void fbLogEvent(String eventName, double valueToSum) {
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        fbProvider.logEvent(eventName, valueToSum);
    }

    /**
     * Facebook Log Event
     * @param eventName
     * @param jsonparams
     */
    public void fbLogEvent(String eventName, String jsonparams) {
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        fbProvider.logEvent(eventName, jsonparams);
    }

    /**
     * Facebook Log Event
     * @param eventName
     * @param valueToSum
     * @param jsonparams
     */
    public void fbLogEvent(String eventName, double valueToSum, String jsonparams) {
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        fbProvider.logEvent(eventName, valueToSum, jsonparams);
    }

    /**
     * Facebook Log Purchase
     * @param purchaseAmount
     * @param currency
     * @param jsonparams
     */
    public void fbLogPurchase(Double purchaseAmount, String currency, String jsonparams) {
        // purchaseAmount is the boxed Double given by the caller and is passed to the provider as
        // is.
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        fbProvider.logPurchase(purchaseAmount, currency, jsonparams);
    }

    /**
     * Facebook SDK 디버그모드
     * @param isDebugEnabled
     */
    public void fbSetIsDebugEnabled(boolean isDebugEnabled) {
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            ToyLog.d("Unsupported type. Facebook provider not found.");
            return;
        }
        fbProvider.setIsDebugEnabled(isDebugEnabled);
    }

    /**
     * Facebook 공유메소드
     * @param activity
     * @param title
     * @param content
     * @param url
     * @param imageUrl
     * @param listener
     */
    public void fbShare(Activity activity, String title, String content, String url, String imageUrl, final NPListener listener) {
        // shareAppNo is set to the Facebook share type both when the provider is missing and in
        // the callback, so the caller can tell which app a share result belongs to.
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            if (listener != null) {
                NXToyShareResult result = new NXToyShareResult(
                    NXToyErrorCode.UNSUPPORTED.getCode(),
                    "Unsupported type",
                    "Unsupported type"
                );
                result.result.shareAppNo = NXToyShareType.FACEBOOK.getType();
                listener.onResult(result);
            }
            return;
        }

        // The plugin's code is passed through and its message is used as both text and detail of
        // the share result.
        fbProvider.share(activity, null, title, content, url, imageUrl, new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                if (listener != null) {
                    NXToyShareResult result = new NXToyShareResult(errorCode, errorMessage, errorMessage);
                    result.result.shareAppNo = NXToyShareType.FACEBOOK.getType();
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Facebook Image 공유 메소드
     * @param activity
     * @param image
     * @param listener
     */
    public void fbShareImage(Activity activity, Bitmap image, final NPListener listener) {
        // A missing provider is reported as UNSUPPORTED, tagged ShareImageFacebook.
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        if (fbProvider == null) {
            if (listener != null) {
                NXToyResult result = new NXToyResult(
                    NXToyErrorCode.UNSUPPORTED.getCode(),
                    "Unsupported type",
                    "Unsupported type",
                    NXToyRequestTag.ShareImageFacebook.getValue()
                );
                listener.onResult(result);
            }
            return;
        }
        // The plugin's own result object is forwarded; only its requestTag is overwritten with
        // ShareImageFacebook.
        fbProvider.shareImage(activity, image, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (listener != null) {
                    result.requestTag = NXToyRequestTag.ShareImageFacebook.getValue();
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 현재 로그인한 SNS의 친구목록 받아오기
     * @param context
     * @param filterType NXPSNSManager.FRIEND_FILTER_TYPE_FRIENDS(게임하는 친구), NXPSNSManager.FRIEND_FILTER_TYPE_INVITES(초대할 수 있는 친구)가 있으며, 둘다 아니면 친구전부 준다.
     * @param listener
     */
    public void getFriends(@NonNull Context context, final String filterType, final NPListener listener) {
        // The network is the session's current login type, so only a session logged in through a
        // supported SNS gets friends. A guest or any other type finds no provider and gets
        // GET_FRIENDS_FAILED with detail "guest". The call is logged as an integration-test event
        // before the listener check.
        int snsType = NXToySessionManager.getInstance().getSession().getType();
        String message = "NXPSnsManager.getFriends(), filterType:" + filterType + ", snsType:" + snsType;
        ToyLog.it(NXToyIntegrationTestCode.GetSNSFriendList, message);
        // Every result path needs the listener, so a null listener returns before any plugin or
        // server call.
        if ( listener == null ) {
            ToyLog.d("getFriends(Context, String, NPListener) listener param is null!!");
            return;
        }

        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(applicationContext);

        NPAuthPlugin authPlugin = getSnsProvider(snsType);
        if (authPlugin == null) {
            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                    localManager.getString(R.string.npres_get_friend_failed),
                    "guest"));
            return;
        }

        // getFriendsAll returns the whole list in one callback; this overload does no paging and
        // never sets hasNext on its result.
        authPlugin.getFriendsAll(applicationContext, new NPAuthFriendsListener() {
            @Override
            public void onResult(int errorCode, String resultDesc, boolean hasNext, final List<NPAuthUser> snsFriends) {
                // Token failures for Facebook and Twitter keep the plugin's code with their own
                // localized text. Any other failure becomes TWITTER_GET_FRIENDS_FAIL for Twitter
                // sessions and GET_FRIENDS_FAILED for the rest.
                if (errorCode == NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode()) {
                    listener.onResult(new NXToyFriendsResult(
                        errorCode,
                        localManager.getString(R.string.npres_fbgetting_access_token_failed),
                        resultDesc
                    ));
                    return;
                }

                if (errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                    listener.onResult(new NXToyFriendsResult(
                        errorCode,
                        localManager.getString(R.string.npres_twitter_getting_access_token_failed),
                        resultDesc
                    ));
                    return;
                }

                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                        listener.onResult(new NXToyFriendsResult(
                            NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                            localManager.getString(R.string.npres_get_friend_failed),
                            resultDesc
                        ));
                    } else {
                        listener.onResult(new NXToyFriendsResult(
                            NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                            localManager.getString(R.string.npres_get_friend_failed),
                            resultDesc
                        ));
                    }
                    return;
                }

                // Member IDs are collected in the plugin's list order; the server's NPSN list is
                // paired with the friends by position below, so this order must match.
                List<String> snsIdList = new ArrayList<>();
                for (NPAuthUser authUser : snsFriends) {
                    snsIdList.add(authUser.memID);
                }

                NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(snsType, snsIdList);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        ToyLog.d("GetNPSNs result:" + result.toString());
                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXToyFriendsResult friendsResult = new NXToyFriendsResult(result.errorCode, result.errorText, result.errorDetail);
                            listener.onResult(friendsResult);
                            return;
                        }

                        // The cast relies on the postman returning an NXToyNPSNsResult for this
                        // request whenever the error code is SUCCESS.
                        NXToyNPSNsResult npsNsResult = (NXToyNPSNsResult) result;
                        NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                        friendsResult.result.friends = new ArrayList<>();
                        friendsResult.result.invites = new ArrayList<>();

                        List<Long> listGetFromServer = npsNsResult.result.npSNs;
                        // Pairing by position requires exactly one NPSN per friend. Any length
                        // mismatch fails the whole call with the mismatch text and an empty
                        // detail, and no partial list is returned.
                        if (listGetFromServer.size() != snsFriends.size()) {
                            ToyLog.e("mismatch friend size from server");
                            if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                                listener.onResult(new NXToyFriendsResult(
                                    NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                    localManager.getString(R.string.npres_mismatch_friend_size),
                                    ""
                                ));
                            } else {
                                listener.onResult(new NXToyFriendsResult(
                                    NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                    localManager.getString(R.string.npres_mismatch_friend_size),
                                    ""
                                ));
                            }
                            return;
                        }

                        // NPSN 0 means the friend has no account and goes to invites; any other
                        // value goes to friends. Filter "friends" (case-insensitive) skips the
                        // zeros and "invites" skips positive values, while any other value, null
                        // included, keeps both. Example: NPSNs [0, 123, 456] with "friends" give 2
                        // friends and 0 invites; with null they give 2 friends and 1 invite.
                        for (int i = 0; i < listGetFromServer.size(); i++) {
                            long npsn = listGetFromServer.get(i);
                            if ((FRIEND_FILTER_TYPE_FRIENDS.equalsIgnoreCase(filterType) && npsn == 0L)
                                || (FRIEND_FILTER_TYPE_INVITES.equalsIgnoreCase(filterType) && npsn > 0L)) {
                                continue;
                            }
                            NPAuthUser authUser = snsFriends.get(i);
                            NXToyUserInfo friend = makeFriendUserInfo(authUser, npsn, snsType);
                            if (npsn == 0L) {
                                friendsResult.result.invites.add(friend);
                            } else {
                                friendsResult.result.friends.add(friend);
                            }
                        }
                        listener.onResult(friendsResult);
                    }
                });
            } // end of onResult
        });
    }

    /**
     * SNS 친구목록을 페이지 단위로 받아오기
     * @param context
     * @param snsType 친구목록을 받아오고자 하는 SNS type
     * @param nextPage 0이면 첫번째 페이지 받아오고, 0보다 크면 다음페이지 받아옴
     * @param filterType NXPSNSManager.FRIEND_FILTER_TYPE_FRIENDS 또는 NXPSNSManager.FRIEND_FILTER_TYPE_INVITES
     * @param listener
     */
    public void getFriends(@NonNull Context context, final int snsType, int nextPage, final String filterType, final NPListener listener) {
        // Takes the network explicitly and pages through friends. The filter is compared with
        // case-sensitive equals, so "FRIENDS", null or any other value falls through to the
        // unsupported-filter branch at the end.
        String message = "NXPSnsManager.getFriends() filterType:" + filterType + ", snsType:" + snsType + ", nextPage:" + nextPage;
        ToyLog.it(NXToyIntegrationTestCode.GetSNSFriendList, message);
        if ( listener == null ) {
            ToyLog.d("getFriends listener param is null!!");
            return;
        }

        NPAuthPlugin authPlugin = getSnsProvider(snsType);
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(applicationContext);
        // A type without a provider gets GET_FRIENDS_FAILED, detail "guest" and the GetFriends
        // tag, before the filter is looked at.
        if (authPlugin == null) {
            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                    localManager.getString(R.string.npres_get_friend_failed),
                    "guest",
                    NXToyRequestTag.GetFriends.getValue()));
            return;
        }

        // Same paging rule as fbGetFriends: 0 or a negative value asks for the first page, and any
        // positive value asks for the next one.
        boolean isNextPage = nextPage <= 0 ? false : true;
        if (FRIEND_FILTER_TYPE_INVITES.equals(filterType)) {
            // Facebook has no invite list here; it is refused with FACEBOOK_NOT_SUPPORT before any
            // plugin call.
            if (snsType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                listener.onResult(new NXToyFriendsResult(
                    NXToyErrorCode.FACEBOOK_NOT_SUPPORT.getCode(),
                    localManager.getString(R.string.npres_get_friend_failed)
                ));
                return;
            }

            // Fetches one page of friends. Failures are mapped as in the other overload, except
            // that there is no separate Facebook access-token branch, which Facebook never reaches
            // here anyway.
            authPlugin.getFriends(applicationContext, isNextPage, new NPAuthFriendsListener() {
                @Override
                public void onResult(int errorCode, String resultDesc, final boolean hasNext, final List<NPAuthUser> snsFriends) {
                    if (errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                        listener.onResult(new NXToyFriendsResult(
                            errorCode,
                            localManager.getString(R.string.npres_twitter_getting_access_token_failed),
                            resultDesc
                        ));
                        return;
                    }

                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                            listener.onResult(new NXToyFriendsResult(
                                NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                localManager.getString(R.string.npres_get_friend_failed),
                                resultDesc
                            ));
                        } else {
                            listener.onResult(new NXToyFriendsResult(
                                NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                localManager.getString(R.string.npres_get_friend_failed),
                                resultDesc
                            ));
                        }
                        return;
                    }

                    List<String> snsIdList = new ArrayList<>();
                    for (NPAuthUser authUser : snsFriends) {
                        snsIdList.add(authUser.memID);
                    }

                    NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(snsType, snsIdList);
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {
                            ToyLog.d("GetNPSNs result:" + result.toString());
                            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                listener.onResult(new NXToyFriendsResult(result.errorCode, result.errorText, result.errorDetail));
                                return;
                            }

                            // linkWithSNS maps an SNS member ID to the NPSNs linked to that SNS
                            // user, and npSNs is aligned with the friend list by position; the map
                            // may be null, and both loops below check for that.
                            NXToyNPSNsResult.ResultSet npsNsResultSet = ((NXToyNPSNsResult) result).result;
                            Map<String, List<Long>> linkWithSNS = npsNsResultSet.linkWithSNS;
                            List<Long> listGetFromServer = npsNsResultSet.npSNs;
                            NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                            friendsResult.requestTag = NXToyRequestTag.GetFriends.getValue();
                            friendsResult.result.friends = new ArrayList<>();
                            friendsResult.result.invites = new ArrayList<>();

                            if (listGetFromServer.size() != snsFriends.size()) {
                                ToyLog.e("mismatch friend size from server");
                                if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                                    listener.onResult(new NXToyFriendsResult(
                                        NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                        localManager.getString(R.string.npres_mismatch_friend_size),
                                        ""
                                    ));
                                } else {
                                    listener.onResult(new NXToyFriendsResult(
                                        NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                        localManager.getString(R.string.npres_mismatch_friend_size),
                                        ""
                                    ));
                                }
                                return;
                            }

                            // Only friends with NPSN 0 or below are candidates, and one whose
                            // member ID appears in linkWithSNS is left out. Example: IDs a, b, c
                            // with NPSNs [0, 0, 77] and linkWithSNS {b: [55]} give invites
                            // containing only a.
                            for (int i = 0; i < listGetFromServer.size(); i++) {
                                long npsn = listGetFromServer.get(i);
                                if (npsn <= 0L) {
                                    NPAuthUser authUser = snsFriends.get(i);
                                    // 다른 NPSN과 연결된 SNS 유저는 초대 대상에서 제외
                                    if (linkWithSNS == null || linkWithSNS.get(authUser.memID) == null) {
                                        friendsResult.result.invites.add(makeFriendUserInfo(authUser, npsn, snsType));
                                    }
                                }
                            }
                            // hasNext comes from the plugin's page and is stored as 1 or 0,
                            // telling the caller whether to call again with a positive nextPage.
                            friendsResult.result.hasNext = hasNext ? 1 : 0;
                            listener.onResult(friendsResult);
                        }
                    });
                }
            });
        } else if (FRIEND_FILTER_TYPE_FRIENDS.equals(filterType)) {
            // Fetches one page of friends; unlike the invite branch, a Facebook access-token
            // failure gets its own localized text here.
            authPlugin.getFriends(applicationContext, isNextPage, new NPAuthFriendsListener() {
                @Override
                public void onResult(int errorCode, String resultDesc, final boolean hasNext, final List<NPAuthUser> snsFriends) {
                    if (errorCode == NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode()) {
                        listener.onResult(new NXToyFriendsResult(
                            errorCode,
                            localManager.getString(R.string.npres_fbgetting_access_token_failed),
                            resultDesc
                        ));
                        return;
                    }

                    if (errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                        listener.onResult(new NXToyFriendsResult(
                            errorCode,
                            localManager.getString(R.string.npres_twitter_getting_access_token_failed),
                            resultDesc
                        ));
                        return;
                    }

                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                            listener.onResult(new NXToyFriendsResult(
                                NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                localManager.getString(R.string.npres_get_friend_failed),
                                resultDesc
                            ));
                        } else {
                            listener.onResult(new NXToyFriendsResult(
                                NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                localManager.getString(R.string.npres_get_friend_failed),
                                resultDesc
                            ));
                        }
                        return;
                    }

                    List<String> snsIdList = new ArrayList<>();
                    for (NPAuthUser authUser : snsFriends) {
                        snsIdList.add(authUser.memID);
                    }

                    NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(snsType, snsIdList);
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {
                            ToyLog.d("GetNPSNs result:" + result.toString());
                            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                listener.onResult(new NXToyFriendsResult(result.errorCode, result.errorText, result.errorDetail));
                                return;
                            }

                            NXToyNPSNsResult.ResultSet npsNsResultSet = ((NXToyNPSNsResult) result).result;
                            Map<String, List<Long>> linkWithSNS = npsNsResultSet.linkWithSNS;
                            List<Long> listGetFromServer = npsNsResultSet.npSNs;
                            NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                            friendsResult.requestTag = NXToyRequestTag.GetFriends.getValue();
                            friendsResult.result.friends = new ArrayList<>();
                            friendsResult.result.invites = new ArrayList<>();

                            if (listGetFromServer.size() != snsFriends.size()) {
                                ToyLog.e("mismatch friend size from server");
                                if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                                    listener.onResult(new NXToyFriendsResult(
                                        NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                        localManager.getString(R.string.npres_mismatch_friend_size),
                                        ""
                                    ));
                                } else {
                                    listener.onResult(new NXToyFriendsResult(
                                        NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                        localManager.getString(R.string.npres_mismatch_friend_size),
                                        ""
                                    ));
                                }
                                return;
                            }

                            // Each friend with a nonzero NPSN is added once, then once more for
                            // every NPSN linked to its member ID, so one SNS friend can yield
                            // several entries. Example: NPSN 123 with linked [555, 777] gives
                            // entries 123, 555 and 777, while NPSN 0 with linked [555] gives only
                            // 555.
                            for (int i = 0; i < listGetFromServer.size(); i++) {
                                long npsn = listGetFromServer.get(i);
                                NPAuthUser authUser = snsFriends.get(i);
                                NXToyUserInfo friend = makeFriendUserInfo(authUser, npsn, snsType);
                                if (npsn != 0L) {
                                    friendsResult.result.friends.add(friend);
                                }
                                // 같은 SNS 유저에 연결된 다른 NPSN들도 친구로 추가
                                if (linkWithSNS != null && linkWithSNS.get(authUser.memID) != null) {
                                    for (Long linkedNpsn : linkWithSNS.get(authUser.memID)) {
                                        NXToyUserInfo linkedFriend = new NXToyUserInfo();
                                        // The linked entry takes its profile from the paired
                                        // friend, then npsn and guid are replaced; a linked NPSN
                                        // of 0 gets a null guid, as in makeFriendUserInfo.
                                        linkedFriend.copyFrom(friend);
                                        linkedFriend.npsn = linkedNpsn;
                                        linkedFriend.guid = linkedNpsn.longValue() != 0L ? linkedNpsn.toString() : null;
                                        friendsResult.result.friends.add(linkedFriend);
                                    }
                                }
                            }
                            friendsResult.result.hasNext = hasNext ? 1 : 0;
                            listener.onResult(friendsResult);
                        }
                    });
                }
            });
        } else if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
            listener.onResult(new NXToyFriendsResult(
                NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                localManager.getString(R.string.npres_get_friend_failed),
                "not supported filter type"
            ));
        } else {
            listener.onResult(new NXToyFriendsResult(
                NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                localManager.getString(R.string.npres_get_friend_failed),
                "not supported filter type"
            ));
        }
    }

    /**
     * 각 SNS별 accesstoken과 secrettoken을 받아오는 API.
     *
     * @param activity
     * @param listener
     */
    public void getTokenList(@NonNull final Activity activity, final NPListener listener) {
        if( listener == null) {
            ToyLog.d("getTokenList listener param is null.");
            return;
        }
        
        // Plugins are asked one at a time, with each getAccessToken call made from inside the
        // previous callback, so requests never overlap and tokens keep provider order. With no
        // plugins, an empty list is returned at once.
        final List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        final NXAuthTokenResult tokenResult = new NXAuthTokenResult();
        tokenResult.requestTag = NXToyRequestTag.GetTokenList.getValue();
        tokenResult.result.list = new ArrayList<>();
        if (snsList.isEmpty()) {
            listener.onResult(tokenResult);
            return;
        }

        final NPAuthPlugin authPlugin = snsList.get(0);
        authPlugin.getAccessToken(activity, new NPAuthListener() {
            // One listener object is reused for every plugin by passing this, so index counts
            // callbacks across the whole chain. With three plugins, the third callback raises
            // index to 3, which equals the size, and the caller's listener is called exactly once.
            private int index = 0;
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                // A plugin that fails is skipped silently, so the list can hold fewer tokens than
                // there are plugins while the overall result still reports success.
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXAuthToken token = new NXAuthToken();
                    token.sns = bundle.getString("KEY_SNS_NAME");
                    token.accessToken = bundle.getString("KEY_ACCESSTOKEN");
                    token.secretToken = bundle.getString("KEY_SECRETTOKEN");
                    tokenResult.result.list.add(token);
                }
                index++;
                if (index != snsList.size()) {
                    NPAuthPlugin authPlugin = snsList.get(index);
                    authPlugin.getAccessToken(activity, this);
                    return;
                }
                listener.onResult(tokenResult);
            }
        });
    }

    /**
     * SNS 유저정보를 받아오는 메소드
     * @param snsType 유저 정보를 받아오고자 하는 SNS type
     * @param activity
     * @param listener
     */
    public void getUserInfo(final int snsType, final Activity activity, final NPListener listener) {
        // Uses the legacy lookup, so Google is accepted here alongside the other networks.
        if( listener == null) {
            ToyLog.d("getUserInfo listener param is null.");
            return;
        }
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(applicationContext);
        final ToyUserInfoResult result = new ToyUserInfoResult();
        result.result.npsnUserInfo = new NXToyUserInfo();
        result.requestTag = NXToyRequestTag.getSnsUserInfoCodeFromSnsType(snsType);

        NPAuthPlugin authPlugin = getLegacySnsProvider(snsType);
        // A type with no provider gets SNS_GET_USERINFO_FAILED, with the same localized text as
        // both error text and detail.
        if (authPlugin == null) {
            result.errorCode = NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode();
            int resId = R.string.npres_get_userinfo_fail;
            result.errorText = localManager.getStringEx(resId, "");
            result.errorDetail = localManager.getStringEx(resId, "");
            listener.onResult(result);
            return;
        }

        authPlugin.getUserInfo(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                ToyLog.dd("getUserInfo(sns) result. errorCode:" + errorCode + ", errorDetail:" + errorMessage + ", bundle:" + bundle);
                // The plugin's code is kept. The text defaults to the localized user-info failure
                // message and is replaced by a more specific message for four known codes, which
                // are matched through the error-code enum.
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    result.errorCode = errorCode;
                    result.errorText = localManager.getString(R.string.npres_get_userinfo_fail);
                    result.errorDetail = errorMessage;

                    switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
                        case FACEBOOK_NOT_ASSOCIATED_BUSINESS:
                            result.errorText = localManager.getString(R.string.npres_fbnot_associated_business);
                            break;
                        case FACEBOOK_GET_ACCESSTOKEN_FAILED:
                            result.errorText = localManager.getString(R.string.npres_fbgetting_access_token_failed);
                            break;
                        case TWITTER_GET_REQUEST_TOKEN_FAIL:
                            result.errorText = localManager.getString(R.string.npres_twitter_getting_access_token_failed);
                            break;
                        case AMAZON_GET_TOKEN_FAILED:
                            result.errorText = localManager.getString(R.string.npres_amazon_getting_access_token_failed);
                            break;
                        default:
                            break;
                    }
                    listener.onResult(result);
                    return;
                }

                // Fills the preallocated npsnUserInfo from the bundle. Missing int keys read as 0,
                // missing strings read as null, and the two token fields default to the empty
                // string instead.
                NXToyUserInfo userInfo = result.result.npsnUserInfo;
                userInfo.memType = snsType;
                userInfo.subID = bundle.getString("KEY_ID");
                userInfo.name = bundle.getString("KEY_PERSON_NAME");
                userInfo.pictureUrl = bundle.getString("KEY_PICTURE_URL");

                // The NPSN comes from the current session's user ID, not from the SNS. Null or
                // empty gives 0 while guid and npsnString keep the raw value; otherwise it is
                // parsed as a decimal long, for example "1024" gives 1024.
                String npsNumber = NXToySessionManager.getInstance().getSession().getUserId();
                userInfo.npsn = NXStringUtil.isNullOrEmpty(npsNumber) ? 0L : Long.parseLong(npsNumber);
                userInfo.guid = npsNumber;

                userInfo.email = bundle.getString("KEY_EMAIL");
                userInfo.gender = bundle.getInt("KEY_GENDER");
                userInfo.age_range_max = bundle.getInt("KEY_AGERANGE_MAX");
                userInfo.age_range_min = bundle.getInt("KEY_AGERANGE_MIN");
                userInfo.birthDay = bundle.getString("KEY_BIRTHDAY");

                userInfo.firstName = bundle.getString("KEY_FIRSTNAME");
                userInfo.middleName = bundle.getString("KEY_MIDDLENAME");
                userInfo.lastName = bundle.getString("KEY_LASTNAME");

                userInfo.thirdPartyToken = bundle.getString("KEY_ACCESSTOKEN", "");
                userInfo.fbBizToken = bundle.getString("KEY_FB_BIZ_TOKEN", "");

                result.result.npsn = userInfo.npsn;
                result.result.guid = npsNumber;
                result.result.npsnString = npsNumber;

                listener.onResult(result);
            }
        });
    }

    /**
     * SNS 초대 메소드
     * @param activity
     * @param snsType 초대하고자 하는 SNS type
     * @param memIds 초대하고자 하는 SNS 유저의 memID 목록
     * @param message
     * @param url
     * @param listener
     */
    public void invite(@NonNull Activity activity, int snsType, List<String> memIds, String message, String url, final NPListener listener) {
        // The invite always goes through the Facebook provider; if it is missing, the caller gets
        // SNS_INVITE_FAILED.
        NPFacebook fbProvider = NXPProviderManager.getInstance().getFacebookProvider();
        NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        NXToyResult result = new NXToyResult();

        if (fbProvider == null) {
            if (listener != null) {
                result.errorCode = NXToyErrorCode.SNS_INVITE_FAILED.getCode();
                int resId = R.string.npres_get_userinfo_fail;
                result.errorText = localManager.getString(resId);
                result.errorDetail = localManager.getString(resId);
                listener.onResult(result);
            }
            return;
        }

        fbProvider.invite(activity, memIds, message, url, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String doNothing, Bundle bundle) {
                if( listener == null) {
                    ToyLog.d("sns invite listener param is null");
                    return;
                }
                
                // A fresh result is built in the callback, passing through the plugin's code and
                // its message as both text and detail; no request tag is set.
                NXToyResult result = new NXToyResult();
                result.errorCode = errorCode;
                result.errorText = doNothing;
                result.errorDetail = doNothing;
                listener.onResult(result);
            }
        });
    }

    /**
     * 모든 SNS의 연결상태를 받아오는 메소드
     * @param activity
     * @param listener
     */
    public void queryAllConnectionStatus(@NonNull final Activity activity, final NPListener listener) {
        // Uses the same one-at-a-time chaining as getTokenList, with isConnect in place of
        // getAccessToken; with no plugins the empty list is returned at once.
        if( listener == null) {
            ToyLog.d("getTokenList listener param is null.");
            return;
        }
        final List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        final NXAuthConnectionStatusListResult result = new NXAuthConnectionStatusListResult();
        result.requestTag = NXToyRequestTag.GetSnsConnectionStatus.getValue();
        result.result.list = new ArrayList<>();

        if (snsList.isEmpty()) {
            listener.onResult(result);
            return;
        }

        final NPAuthPlugin authPlugin = snsList.get(0);
        authPlugin.isConnect(activity, new NPAuthListener() {
            private int index = 0;

            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                NXAuthConnectionStatus status = new NXAuthConnectionStatus();
                // index also finds the plugin that just answered, which holds because each
                // isConnect is started only after the previous callback.
                status.name = snsList.get(index).getServiceName();
                int snsType = NXToyLoginType.LoginTypeDefault.getValue();
                // Only the names facebook, twitter and amazon map to a type; any other service
                // name keeps LoginTypeDefault and is left out of the list, so the list can be
                // shorter than the plugin list.
                switch (status.name) {
                    case "facebook" :
                        snsType = NXToyLoginType.LoginTypeFaceBook.getValue();
                        break;
                    case "twitter" :
                        snsType = NXToyLoginType.LoginTypeTwitter.getValue();
                        break;
                    case "amazon" :
                        snsType = NXToyLoginType.LoginTypeAmazon.getValue();
                        break;
                }

                if (snsType != NXToyLoginType.LoginTypeDefault.getValue()) {
                    status.type = snsType;
                    // Reported as connected (1) only when the plugin check succeeds and the
                    // session flag set by connectToNpsn is on. For example, a Twitter plugin still
                    // logged in after disconnectFromNpsn cleared the flag reports 0.
                    status.isConnect = (errorCode == NXToyErrorCode.SUCCESS.getCode()
                        && NXToySessionManager.getInstance().getSnsEnable(snsType)) ? 1 : 0;
                    result.result.list.add(status);
                }
                index++;
                if (index < snsList.size()) {
                    NPAuthPlugin authPlugin = snsList.get(index);
                    authPlugin.isConnect(activity, this);
                } else {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Registers the callback under the Share request code before starting the activity, so the
     * result is routed back when that activity returns. The callback ignores requestCode,
     * resultCode and data, and always reports the preset code and message with the given share
     * type.
     */
    private void commonShareActivityForResult(Activity activity, Intent intent,
                                              final int shareType, final int errorCode, final String errorMessage,
                                              final NPListener listener) {

        NPActivityResultManager.getInstance().registerActivityResultCallback(
                NXToyRequestTag.Share.getValue(),
                new NPActivityResultManager.ActivityResultCallback() {

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        NXToyShareResult shareResult = new NXToyShareResult(errorCode, errorMessage, "");
                        shareResult.result.shareAppNo = shareType;
                        if (listener != null) {
                            listener.onResult(shareResult);
                        }
                    }
                }
        );

        activity.startActivityForResult(intent, NXToyRequestTag.Share.getValue());
    }

    public void share(Activity activity, int shareServiceType, String title, String content, String url, NPListener listener) {
        // The ALL type shows the share dialog instead of sending an intent; the listener is
        // attached to the dialog only when it is non-null.
        NXToyShareType shareType = NXToyShareType.getShareTypeFromType(shareServiceType);

        if (shareType == NXToyShareType.ALL) {
            NPShareDialog shareDialog = NPShareDialog.newInstance(activity, title, content, url);
            if (listener != null) {
                shareDialog.setResultListener(listener);
            }
            shareDialog.showDialog(activity, "NPShareDialog");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Builds the shared text as a bracketed title, then the content, then the URL on separate
        // lines, for example title "Hi", content "Join" and url "u" give "[Hi]\nJoin\nu".
        String pureContent = "[" + title + "]\n" + content + "\n" + url;
        intent.putExtra(Intent.EXTRA_TEXT, pureContent);

        // The intent is limited to the chosen app's package, so the availability check asks
        // whether that specific app can handle it.
        intent.setPackage(shareType.getPackageName());
        boolean isIntentAvailable = NXActivityUtil.isIntentAvailable(activity, intent);

        if (!isIntentAvailable) {
            // When the app is missing, its store page is opened through a market URI, and the
            // listener gets SHARE_NOT_INSTALLED once the user returns from that page.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + shareType.getPackageName()));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            commonShareActivityForResult(activity, marketIntent, shareType.getType(), NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), "Application for share method is not installed", listener);

            return;
        }

        switch (shareType) {
            // Facebook is reached only after its app passed the availability check; it then goes
            // through fbShare with no image URL instead of the plain-text intent.
            case FACEBOOK:
                // 페북은 별도 공유 메소드 사용
                fbShare(activity, title, content, url, null, listener);
                break;
            default: // 다른 application들 공유
                // Every other app reports SUCCESS once its share activity returns, whatever that
                // app sets as the activity result.
                commonShareActivityForResult(activity, intent, shareType.getType(), NXToyErrorCode.SUCCESS.getCode(), "", listener);
                break;
        }
    }
}
