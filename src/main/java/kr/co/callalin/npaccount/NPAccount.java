/*
 * The facade the game calls for sign-in, billing, boards, policies, push, mail and the rest; each
 * method hands straight on to a manager singleton, a dialog or a service. The only state kept here
 * is the current Activity. getInstance(Activity) must run first: it makes the single instance and
 * keeps that Activity in a weak reference, from which the many methods without an Activity
 * parameter take it. If no Activity was given, or it has been collected, the methods that
 * dereference it throw NullPointerException. The game must also forward its onActivityResult,
 * onRequestPermissionsResult and onNewIntent here.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.lang.ref.WeakReference;
import java.util.List;

import kr.co.callalin.android.sns.NXPOAuthManager;
import kr.co.callalin.android.sns.NXPOAuthProvider;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The start: the facade the game calls. It holds the game's Activity and hands each call on to
 * the manager that does the work.
 */
public class NPAccount {
    /**
     * These are the int values of NXToyLoginType that loginWithType, requestOAuthAuthorization and
     * loginWithProvider take; the Amazon constant has the SnsType prefix but carries
     * LoginTypeAmazon's value.
     */
    public static final int LoginTypeGuest = NXToyLoginType.LoginTypeGuest.getValue();
    public static final int LoginTypeGameCenter = NXToyLoginType.LoginTypeGameCenter.getValue();
    public static final int SnsTypeAmazon = NXToyLoginType.LoginTypeAmazon.getValue();

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NPAccount instance = null;

    /**
     * Weak, so the facade does not keep a finished Activity alive. It starts empty, so
     * getActivity() is null until getInstance(Activity) stores one.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);

    /**
     * Once the finalizer's finalize runs, the instance is dropped, and the next
     * getInstance(Activity) builds a new one before storing the Activity given.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NPAccount() {
    }

    /**
     * Makes the instance on the first call and keeps the given Activity as the current one.
     */
    public static NPAccount getInstance(@NonNull Activity activity) {
        // The unlocked check skips the lock on every call after the first. The second check, under
        // the lock, keeps two threads that both saw null from each making an instance.
        if (instance == null) {
            synchronized (NPAccount.class) {
                if (instance == null) {
                    instance = new NPAccount();
                }
            }
        }
        // Compared by reference. The same Activity leaves the reference alone. A different one, or
        // any Activity after the kept one was collected (get() then returns null), replaces it and
        // is logged.
        if (instance.getActivity() != activity) {
            ToyLog.d("NPAccount activity:" + activity);
            instance.activityReference = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * Null until getInstance(Activity) has made the instance.
     */
    @Nullable
    public static NPAccount getInstance() {
        // Never makes the instance, unlike the overload that takes an Activity.
        return instance;
    }

    @Nullable
    public Activity getActivity() {
        return activityReference.get();
    }

    /**
     * Initialises the SDK with the settings the game set (NXPApplicationConfigManager): makes the
     * sign-in providers, then enters the service and hands the service's answer to the listener.
     */
    public void initialize(@NonNull Activity activity, @Nullable NXPToyInitializeListener listener) {
        // The providers are initialised first, then the service is entered; the listener goes on
        // to enterToy unchanged and may be null.
        NXPProviderManager.getInstance().initialize(activity);
        NXPService.getInstance().enterToy(activity, listener);
    }

    /**
     * The game's Activity hands its onActivityResult here; each result goes to the callback
     * registered for its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to NPActivityResultManager; this class gives it no other way to
        // receive them.
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The game's Activity hands its onRequestPermissionsResult here; each answer goes to the
     * listener waiting for its request code.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This class passes permission answers to NXRuntimePermissionManager only here, so
        // requestRuntimePermissions relies on the game calling it.
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for the permissions that the info lists; the answer, routed back through
     * onRequestPermissionsResult, goes to the listener (at once for permissions already granted).
     */
    public void requestRuntimePermissions(@NonNull Activity activity, @NonNull NXPRequestPermissionInfo permissionInfo, int requestCode, @Nullable NXRuntimePermissionListener listener) {
        // The request code and the possibly null listener go on unchanged to
        // requestPermissionsInternal.
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, permissionInfo, requestCode, listener);
    }

    /** Shows the login select screen with the service's login types; the listener gets the sign-in result. */
    public void login(@NonNull Activity activity, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.auth.NXToyAuthManager.getInstance().login(activity, listener);
    }

    /** Signs in with one provider (LoginTypeGuest for a guest) without the login select screen. */
    public void loginWithType(@NonNull Activity activity, int loginType, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        // Both sign-in calls, and logout and showAccountMenu, go to the same NXToyAuthManager
        // singleton; loginWithType differs from login by taking the login type as an int.
        kr.co.callalin.npaccount.auth.NXToyAuthManager.getInstance().loginWithType(activity, loginType, listener);
    }

    public void logout(@NonNull Activity activity, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.auth.NXToyAuthManager.getInstance().logout(activity, listener);
    }

    /** The account menu: account info, change account, link to another device, sign out. */
    public void showAccountMenu(@NonNull Activity activity, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.auth.NXToyAuthManager.getInstance().showAccountMenu(activity, listener);
    }

    /** The login history screen, opened at its agreement step. */
    public void showLoginHistory(@NonNull Activity activity, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        // The dialog is made in its AGREE alert type, and its listener is set before showDialog so
        // a result from the shown dialog has a receiver; it is shown under NPDialogBase's TAG.
        kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog dialog = kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog
                .newInstance(activity, kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType.AGREE);
        dialog.setListener(listener);
        dialog.showDialog(activity, kr.co.callalin.toy.android.ui.NPDialogBase.TAG);
    }

    /** Deletes the signed-in account, after the account deletion alert. */
    public void deleteAccount(@NonNull Activity activity, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.auth.NXToyAuthManager.getInstance().deleteAccount(activity, listener);
    }

    /** Sets up the second password (register, change or unregister it, as its state allows). */
    public void setupSecondPassword(@NonNull Activity activity, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        // Both second password calls go to NXPSecondPasswordManager with the Activity given, not
        // the kept one.
        kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager.getInstance().setupSecondPassword(activity, listener);
    }

    /** Asks the user for the second password (or to set one up, where the service requires it). */
    public void verifySecondPassword(@NonNull Activity activity, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager.getInstance().verifySecondPassword(activity, listener);
    }

    public void getTrustedDeviceStatus(@NonNull kr.co.callalin.npaccount.listener.NXPTrustedDeviceStatusListener listener) {
        // The status is asked without an Activity; the settings screen below needs one to show on
        // and accepts a null listener.
        kr.co.callalin.npaccount.security.device.NXPTrustedDevice.getInstance().requestStatus(listener);
    }

    public void showTrustedDeviceSettings(@NonNull Activity activity, @Nullable kr.co.callalin.npaccount.listener.NXPTrustedDeviceSettingsListener listener) {
        kr.co.callalin.npaccount.security.device.NXPTrustedDevice.getInstance().showSettings(activity, listener);
    }

    public void connectKakao(@NonNull Activity activity, @NonNull kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener listener) {
        kr.co.callalin.npaccount.sns.NXPKakaoSocialManager.getInstance().connect(activity, listener);
    }

    public void getKakaoFriends(@NonNull Activity activity, @NonNull kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener listener) {
        kr.co.callalin.npaccount.sns.NXPKakaoSocialManager.getInstance().getFriends(activity, listener);
    }

    public void createKakaoGuildChat(@NonNull Activity activity, @NonNull String guildId, @NonNull String guildName, @NonNull String nickname,
                                     @Nullable String worldId, @Nullable kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener listener) {
        // Only the guild's ids, names and world id come from the game; the next three arguments of
        // createGuildChat are always null from here.
        kr.co.callalin.npaccount.sns.NXPKakaoSocialManager.getInstance().createGuildChat(activity, guildId, guildName, nickname, worldId, null, null, null, listener);
    }

    /** Asks the signed-in user to agree to the personal (ad) information consignment term; the listener hears the agreement or the refusal. */
    public void showPersonalInformationConsignment(@NonNull Activity activity, @Nullable String title, int termsId, @NonNull kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.terms.NXPTermsManager.getInstance().showPersonalInformationConsignment(activity, title, termsId, listener);
    }

    /**
     * Runs a sign-in provider's OAuth authorization (Google, Facebook: discovery, the browser,
     * the token exchange, the user info) and hands back what the provider confirmed.
     */
    public void requestOAuthAuthorization(int loginType, @NonNull NXPOAuthProvider.OAuthResultListener listener) {
        // The provider is looked up by the int login type; a type with no provider fails at once
        // through onFailure, before any Activity is used.
        NXPOAuthProvider provider = NXPOAuthManager.getInstance().getProvider(loginType);
        if (provider == null) {
            listener.onFailure("no OAuth provider for login type " + loginType);
            return;
        }
        // The provider runs on the Activity kept by getInstance, not one passed in, so that
        // Activity must still be alive.
        provider.performAuthorizationRequest(getActivity(), listener);
    }

    /**
     * Signs in with one provider's own sign-in through its plugin and the provider's SDK or
     * stand-in (Amazon, Kakao, Naver, Naver channel, Line, Facebook, Google, e-mail, Arena, Apple, Japan); the listener
     * gets the provider's answer, its ids and token in the bundle; the plugin is made here for the
     * call (the game's own sign-in, loginWithType, takes NXPProviderManager's).
     */
    public void loginWithProvider(int loginType, @NonNull kr.co.callalin.android.sns.NPAuthListener listener) {
        // The kept Activity is used outside the try, so a missing Activity throws from here
        // instead of being reported as unsupported.
        Activity activity = getActivity();
        android.content.Context context = activity.getApplicationContext();
        kr.co.callalin.android.sns.NPAuthPlugin plugin = null;
        try {
            // Types without a case, such as the guest and game center types, fall to default and
            // leave the plugin null, which is reported as UNSUPPORTED below.
            switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
                case LoginTypeAmazon: plugin = new kr.co.callalin.android.sns.amazon.NXPAmazon(context); break;
                case LoginTypeNaver: plugin = new kr.co.callalin.android.sns.naver.NXPNaver(context); break;
                case LoginTypeNaverChannel: plugin = new kr.co.callalin.android.sns.naver.NXPNaverChannel(context, new kr.co.callalin.android.sns.naver.NXPNaver(context)); break;
                case LoginTypeLine: plugin = new com.callalin.platform.auth.line.NXPLine(context); break;
                // The Facebook and Google plugins are made with the Activity; the others get the
                // application context.
                case LoginTypeFaceBook: plugin = new kr.co.callalin.android.sns.facebook.NPFacebook(activity); break;
                case LoginTypeGoogle: plugin = new kr.co.callalin.android.sns.google.NPGoogleSignIn(activity); break;
                case LoginTypeEmail: plugin = new kr.co.callalin.android.sns.email.NPEmail(context); break;
                case LoginTypeApple: plugin = new kr.co.callalin.android.sns.apple.NXPAppleSignIn(context); break;
                case LoginTypeNXJapan: plugin = new kr.co.callalin.android.sns.nxnj.NXPNexonJapan(context); break;
                case LoginTypeNXArena: plugin = new kr.co.callalin.android.sns.nxarena.NXPArena(context); break;
                // Kakao returns from here: its login is started from initialize's callback, and
                // the shared null check and plugin.login below are not reached.
                case LoginTypeKakao: {
                    // the Kakao SDK signs in only once its session is started
                    kr.co.callalin.android.sns.kakao.NXPKakao kakao = new kr.co.callalin.android.sns.kakao.NXPKakao(context);
                    kakao.initialize(activity, (code, text, bundle) -> kakao.login(activity, listener));
                    return;
                }
                default: break;
            }
        } catch (Exception e) {
            // Any exception while making a plugin is only logged; the plugin stays null and the
            // caller hears UNSUPPORTED, not the exception.
            ToyLog.d("provider plugin not made: " + e);
        }
        if (plugin == null) {
            // The failure carries UNSUPPORTED's code, a message naming the type, and a null
            // bundle.
            listener.onResult(com.callalin.core.requestpostman.constants.NXToyErrorCode.UNSUPPORTED.getCode(), "no sign-in plugin for login type " + loginType, null);
            return;
        }
        plugin.login(activity, listener);
    }
    /**
     * Looks up the user's Nexon SN on the login select screen of NPGetNexonSNDialog: the user signs
     * in with nexon.com or a TPA (natively, or on the TPA's web page when useNativeTPA is false);
     * the listener gets the NXToyNexonSNResult, or the failure as an NXToyResult.
     */
    public void getNexonSN(@NonNull Activity activity, boolean useNativeTPA, @NonNull NPListener listener) {
        kr.co.callalin.npaccount.auth.NXPProviderManager providers = kr.co.callalin.npaccount.auth.NXPProviderManager.getInstance();
        // A null application context is read as providers not yet initialised, so they are
        // initialised here with this Activity.
        if (providers.getApplicationContext() == null) {
            providers.initialize(activity);
        }
        // The two null arguments and the useNativeTPA flag go to the dialog as given, along with
        // the current session's type.
        kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog dialog = kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog.newInstance(activity, null, null, useNativeTPA,
                com.callalin.core.session.NXToySessionManager.getInstance().getSession().getType());
        dialog.setResultListener(new kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog.NXPGetNexonSNListener() {
            @Override
            public void onFailure(int errorCode, @NonNull String errorMessage) {
                // A failure becomes an NXToyResult with the error message as both of its text
                // arguments.
                listener.onResult(new com.callalin.core.requestpostman.result.NXToyResult(errorCode, errorMessage, errorMessage));
            }

            @Override
            public void onSuccess(@NonNull kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult result, @Nullable com.callalin.platform.auth.model.NXPProviderAuthenticationInfo authenticationInfo) {
                // On success the listener gets the result alone; the authentication info is not
                // passed on.
                listener.onResult(result);
            }
        });
        dialog.showDialog(activity, kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog.TAG);
    }
    /**
     * The nexon.com user authentication (real-name) page for the appcrypt the game's server gave;
     * the listener gets what the page ends on (its result under NPNXComWebDialog.KEY_RESULT).
     */
    public void showNXComUserAuth(@NonNull Activity activity, @NonNull String appcrypt, @NonNull kr.co.callalin.android.sns.NPAuthListener listener) {
        // The listener is attached before showDialog, as in this class's other dialogs.
        kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog dialog = kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog.newInstance(activity, appcrypt);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog.TAG);
    }

    /**
     * Looks up the products in the store (starting the store on the first call); every id comes
     * back, those the store does not list as not valid.
     */
    public void requestProducts(@NonNull List<String> productIds, @NonNull NPListener listener) {
        // Billing calls that show the store or need a context take the kept Activity, not a
        // parameter; finishPayment and checkPurchasableItem pass none.
        NXPBilling.getInstance().requestProductsInSerialTask(getActivity(), productIds, listener);
    }

    /**
     * Pays for the product as the signed-in user: vendor check, quantity, issue, vendor purchase,
     * verify and consume; the game gives the item, then calls finishPayment.
     */
    public void requestPayment(@NonNull NXPPaymentInfo paymentInfo, @NonNull NPListener listener) {
        NXPBilling.getInstance().requestPayment(getActivity(), paymentInfo, listener);
    }

    /**
     * Gives again what the signed-in user paid for and did not receive (unfinished stamps, store
     * purchases not verified, subscriptions not linked).
     */
    public void restoreProduct(@NonNull NXPRestoreInfo restoreInfo, @NonNull NPListener listener) {
        NXPBilling.getInstance().restore(getActivity(), restoreInfo, listener);
    }

    /** Finishes the payment whose stamp token the payment or restore result gave. */
    public void finishPayment(@NonNull String stampToken, @NonNull NPListener listener) {
        // Needs no Activity: only the stamp token and listener go to NXPBilling.
        NXPBilling.getInstance().finish(stampToken, listener);
    }

    /** Asks whether the signed-in user may buy the item where they are. */
    public void checkPurchasableItem(@NonNull String itemCode, @NonNull NXPBillingCheckPurchasableItemListener listener) {
        NXPBilling.getInstance().checkPurchasableItem(itemCode, listener);
    }

    /** Tells the observer of purchases made outside the app; null stops telling. */
    public void setOutOfAppPurchasesObserver(@Nullable NXPBillingOutOfAppPurchasesObserver observer) {
        NXPBilling.getInstance().setOutOfAppPurchasesObserver(observer);
    }

    /** Shows the store's review prompt over the game. */
    public void requestStoreReview() {
        NXPBilling.getInstance().requestStoreReview(getActivity());
    }

    /** Shows a web page in the in-app web dialog; its close goes to the listener. */
    public void showWeb(@NonNull Activity activity, @NonNull kr.co.callalin.mdev.android.web.NXPWebInfo webInfo, @Nullable kr.co.callalin.npaccount.listener.NPCloseListener closeListener) {
        // The board screens hand on the Activity given; showNotice, showFAQ and
        // showItemProbability pass null where the other board calls take a listener.
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showWeb(activity, webInfo, closeListener);
    }

    public void showNotice(@NonNull Activity activity) {
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showNotice(activity, null);
    }

    public void showFAQ(@NonNull Activity activity) {
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showFAQ(activity, null);
    }

    public void showItemProbability(@NonNull Activity activity) {
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showItemProbability(activity, null);
    }

    /** Shows the community forum at the forum given (-1 for the forum's start). */
    public void showForum(@NonNull Activity activity, int forumId) {
        // The game's forum id is passed on, followed by a fixed -1 and a null listener.
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showForum(activity, forumId, -1, null);
    }

    public void showHelpCenter(@NonNull Activity activity, @Nullable java.util.Map<String, Object> params) {
        // The params map may be null and is handed on as given, with a null listener.
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showHelpCenter(activity, params, null);
    }

    /** Shows the group's today page unless it was ticked away today; clicks and the close go to the listener. */
    public void showToday(@NonNull Activity activity, int group, boolean useDontShowToday, @Nullable kr.co.callalin.npaccount.listener.NPTodayListener listener) {
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showToday(activity, group, useDontShowToday, listener);
    }

    public void showBatchNotice(@NonNull Activity activity, @Nullable kr.co.callalin.npaccount.listener.NPCloseListener closeListener) {
        kr.co.callalin.npaccount.board.NXBoardManager.getInstance().showBatchNotice(activity, closeListener);
    }

    /** Shows the community; banners that land in the game go to the banner listener, a failure to open it to the failed listener. */
    public void showCommunity(@NonNull Activity activity, @Nullable kr.co.callalin.npaccount.listener.NPBannerClickListener bannerClickListener,
                              @Nullable kr.co.callalin.npaccount.listener.NPCloseListener closeListener, @Nullable kr.co.callalin.toy.listener.NPListener failedListener) {
        kr.co.callalin.npaccount.board.NXPCommunityManager.getInstance().showCommunity(activity, bannerClickListener, closeListener, failedListener);
    }

    /** Whether the community has a batch notice (kept a while). */
    public void fetchBatchNotice(@Nullable String communityId, @Nullable kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.board.NXPCommunityManager.getInstance().fetchBatchNotice(communityId, listener);
    }

    /** The number of new records of the community. */
    public void requestNewRecordNum(long communityId, @Nullable kr.co.callalin.toy.listener.NPListener listener) {
        // The community id here is a long, unlike fetchBatchNotice's nullable String.
        kr.co.callalin.npaccount.board.NXPCommunityManager.getInstance().requestNewRecordNum(communityId, listener);
    }

    /** Shows the settings plate of the group given; the actions taken on it go to the listener. */
    public void showPlate(@NonNull Activity activity, int group, @Nullable java.util.Map<String, Object> params, @Nullable kr.co.callalin.npaccount.listener.NPPlateListener listener) {
        kr.co.callalin.npaccount.plate.NXToyPlateManager.getInstance().showPlate(activity, group, params, listener);
    }

    public void showTermsList(@NonNull Activity activity, @Nullable String title) {
        // The plate screens below take an optional title; the backup and restore screens also hand
        // on a listener.
        kr.co.callalin.npaccount.plate.NXToyPlateManager.getInstance().showTermsList(activity, title);
    }

    public void showMyAccount(@NonNull Activity activity, @Nullable String title) {
        kr.co.callalin.npaccount.plate.NXToyPlateManager.getInstance().showMyAccount(activity, title);
    }

    public void showDataBackup(@NonNull Activity activity, @Nullable String title, @Nullable NPListener listener) {
        kr.co.callalin.npaccount.plate.NXToyPlateManager.getInstance().showDataBackup(activity, title, listener);
    }

    public void showDataRestore(@NonNull Activity activity, @Nullable String title, @Nullable NPListener listener) {
        kr.co.callalin.npaccount.plate.NXToyPlateManager.getInstance().showDataRestore(activity, title, listener);
    }

    /** Shows the group's full banners one after another. */
    public void showBanner(@NonNull Activity activity, int groupCode, @Nullable kr.co.callalin.npaccount.listener.NPBannerListener listener) {
        kr.co.callalin.npaccount.promotion.NXBannerManager.getInstance().showBanner(activity, groupCode, listener);
    }

    /** Shows the closing banner as the game ends. */
    public void showEndingBanner(@NonNull Activity activity, @Nullable kr.co.callalin.npaccount.listener.NPEndingBannerListener listener) {
        kr.co.callalin.npaccount.promotion.NXBannerManager.getInstance().showEndingBanner(activity, listener);
    }

    /**
     * Whether the error code says the user's authentication broke (the token was rejected or has
     * expired), so a screen cannot go on and hands the result to the game, which signs in again.
     */
    public boolean isAuthCrashError(int errorCode) {
        // Exactly three codes count: NXToyErrorCode's auth-not-valid, token-expired and
        // external-token-expired codes; any other code gives false.
        return errorCode == com.callalin.core.requestpostman.constants.NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                || errorCode == com.callalin.core.requestpostman.constants.NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()
                || errorCode == com.callalin.core.requestpostman.constants.NXToyErrorCode.TOYSERVER_EXTERNAL_TOKEN_EXPIRED.getCode();
    }

    /**
     * Sets the SDK options (default login types, Google sign-in instead of GCID, NGSM, Nexon CI);
     * values left unset keep what was set before.
     */
    public void setOptions(@Nullable kr.co.callalin.npaccount.setting.NPOptions options) {
        // options may be null and is handed on as given.
        kr.co.callalin.npaccount.setting.NPOptionManager.getInstance().setOptions(options);
    }

    /**
     * The SDK options as set so far.
     */
    @NonNull
    public kr.co.callalin.npaccount.setting.NPOptions getOptions() {
        // Read from NPOptionManager on each call; nothing is cached here.
        return kr.co.callalin.npaccount.setting.NPOptionManager.getInstance().getOptions();
    }

    /**
     * Stores the game's meta information of a character of the signed-in user.
     */
    public void setMetaInfo(String worldId, String characterId, java.util.Map<String, String> meta, kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener listener) {
        // The meta information calls take the kept Activity; the world and character ids and the
        // map go to NXPGames unchanged.
        kr.co.callalin.npaccount.games.NXPGames.getInstance().setMetaInfo(getActivity(), worldId, characterId, meta, listener);
    }

    /**
     * The stored meta information of a character of the signed-in user.
     */
    public void getMetaInfo(String worldId, String characterId, kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener listener) {
        kr.co.callalin.npaccount.games.NXPGames.getInstance().getMetaInfo(getActivity(), worldId, characterId, listener);
    }

    /**
     * Deletes the stored meta information of a character of the signed-in user.
     */
    public void deleteMetaInfo(String worldId, String characterId, kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.games.NXPGames.getInstance().deleteMetaInfo(getActivity(), worldId, characterId, listener);
    }

    /**
     * The stored meta information of the users given, by npsn.
     */
    public void getMetaInfoListByNpsns(java.util.List<String> npsns, kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener listener) {
        kr.co.callalin.npaccount.games.NXPGames.getInstance().getMetaInfoListByNpsns(getActivity(), npsns, listener);
    }

    /**
     * Starts the mailbox of the service for the character given (null: account mailboxes only);
     * it reads the signed-in user's mail from now on and tells the observer of new mail.
     */
    public void initializeMailbox(@NonNull kr.co.callalin.npaccount.mailbox.NXPMailboxInitialInfo initialInfo) {
        kr.co.callalin.npaccount.mailbox.NXPMailbox.getInstance().initialize(initialInfo);
    }

    /**
     * The first page of a mailbox, in the order and page size given.
     */
    public void queryMailbox(@NonNull kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo queryInfo, kr.co.callalin.npaccount.mailbox.NXPMailboxListener listener) {
        // The mailbox calls take no Activity and all go to the NXPMailbox singleton.
        kr.co.callalin.npaccount.mailbox.NXPMailbox.getInstance().queryMailbox(queryInfo, listener);
    }

    /**
     * The page after the one whose lastKeys are given.
     */
    public void queryNextMailbox(String lastKeys, kr.co.callalin.npaccount.mailbox.NXPMailboxListener listener) {
        kr.co.callalin.npaccount.mailbox.NXPMailbox.getInstance().queryNextMailbox(lastKeys, listener);
    }

    /**
     * The service's mailbox setting (icon, names, mailboxes used).
     */
    public void getMailboxSettingInfo(kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener listener) {
        kr.co.callalin.npaccount.mailbox.NXPMailbox.getInstance().getMailboxSettingInfo(listener);
    }

    /**
     * Tells the observer again of the new mail last found, if any.
     */
    public void checkMailbox() {
        kr.co.callalin.npaccount.mailbox.NXPMailbox.getInstance().checkMailbox();
    }

    /**
     * Switches the mailbox to another character of the user.
     */
    public void changeCharacterLinkedMailbox(String characterId) {
        kr.co.callalin.npaccount.mailbox.NXPMailbox.getInstance().changeCharacterLinkedMailbox(characterId);
    }

    /**
     * Shows the custom web view over the game's screen, inside the margins given.
     */
    public void showCustomWeb(@NonNull Activity activity, @NonNull android.graphics.Rect margin, @Nullable kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.board.NXPCustomWebViewManager.getInstance().show(activity, margin, listener);
    }

    /**
     * Loads a URL (posting postData when given) in the custom web view shown.
     */
    public void goCustomWebUrl(@NonNull String url, @Nullable String postData, @Nullable kr.co.callalin.toy.listener.NPListener listener) {
        // postData may be null and is handed on as given.
        kr.co.callalin.npaccount.board.NXPCustomWebViewManager.getInstance().goUrl(url, postData, listener);
    }

    /**
     * Closes the custom web view.
     */
    public void closeCustomWeb(@Nullable kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.board.NXPCustomWebViewManager.getInstance().close(listener);
    }

    /**
     * Starts the event keys: fetches the keys and marketing tools of the service, then sends the
     * events tracked so far (it also runs at application create, before a game sets its servers).
     */
    public void initializeEventKeys() {
        // Uses the kept Activity's application context, so getInstance(Activity) must have run
        // first.
        kr.co.callalin.npaccount.eventkeys.NXPEventKeys.initializeEventKeys(getActivity().getApplicationContext());
    }

    /**
     * Tracks a game event with every marketing tool the service uses (event keys).
     */
    public void trackingEvent(@NonNull String eventTitle, @Nullable java.util.Map<String, Object> parameters) {
        kr.co.callalin.npaccount.eventkeys.NXPEventKeys.trackingEvent(eventTitle, parameters);
    }

    /**
     * The number of new community records for the signed-in user.
     */
    public void getCommunityAlarmInfo(@NonNull kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener listener) {
        kr.co.callalin.npaccount.board.NXPCommunityManager.getInstance().getCommunityAlarmInfo(listener);
    }

    /**
     * Fetches the URL call settings of the placements given and keeps them for showPLCC.
     */
    public void getPLCCInfo(@NonNull Activity activity, @NonNull java.util.List<String> placementIDs, @NonNull kr.co.callalin.npaccount.listener.NXPGetUrlCallSettingsListener listener) {
        // The Activity and the placement ids are handed on; showPLCC then takes one of those ids.
        kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettingsManager.getInstance().getPLCCInfo(activity, placementIDs, listener);
    }

    /**
     * Opens a placement fetched by getPLCCInfo the way its setting says (web view, browser, ...).
     */
    public void showPLCC(@NonNull Activity activity, @NonNull String placementID, @Nullable kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettingsManager.getInstance().showPLCC(activity, placementID, listener);
    }

    /**
     * Whether the game server given is under maintenance, for the signed-in user.
     */
    public void checkMaintenance(@NonNull String gameServerCode, @NonNull kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener listener) {
        // Goes to NXPService, the same singleton through which initialize enters the service.
        kr.co.callalin.npaccount.services.NXPService.getInstance().checkMaintenance(gameServerCode, listener);
    }

    /**
     * The service's terms list, with the signed-in user's agreement state.
     */
    public void getTermsList(kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.terms.NXPTermsManager.getInstance().getTermsList(listener);
    }

    /**
     * The banners of a group code.
     */
    public void getBanners(int groupCode, kr.co.callalin.toy.listener.NPListener listener) {
        kr.co.callalin.npaccount.promotion.NXBannerManager.getInstance().getBanners(groupCode, listener);
    }

    /** The policy of the type given ("terms", ...) for the signed-in user. */
    public void getPolicy(String type, NPListener listener) {
        // Policy calls that only read or change data use the kept Activity's application context;
        // setAdMessagePolicy and showFundsSettlement take an Activity instead.
        kr.co.callalin.npaccount.policy.NXPPolicyManager.getInstance().getPolicyListV1(getActivity().getApplicationContext(), type, listener);
    }

    /** Validates the data given against the policy with the code given. */
    public void validatePolicy(int policy, java.util.Map<String, Object> data, NPListener listener) {
        // Needs no context: the policy code and the data map go on as given.
        kr.co.callalin.npaccount.policy.NXPPolicyManager.getInstance().validatePolicy(policy, data, listener);
    }

    /** The user's push settings (ad and night pushes, the game's push kinds). */
    public void getPushPolicy(NPListener listener) {
        kr.co.callalin.npaccount.policy.NXPPolicyManager.getInstance().getPushPolicy(getActivity().getApplicationContext(), listener);
    }

    /** Whether the user takes ad messages, and by which policy. */
    public void getAdMessagePolicy(@NonNull kr.co.callalin.npaccount.listener.NXPGetAdMessagePolicyListener listener) {
        kr.co.callalin.npaccount.policy.NXPPolicyManager.getInstance().getAdMessagePolicy(getActivity().getApplicationContext(), listener);
    }

    /** Turns the user's ad messages (the phone number policy) on or off: the terms, the permission and the device's number as the policy asks. */
    public void setAdMessagePolicy(@NonNull Activity activity, boolean enable, @NonNull NPListener listener) {
        kr.co.callalin.npaccount.policy.NXPPolicyManager.getInstance().setAdMessagePolicy(activity, enable, listener);
    }

    /** Shows the funds settlement policy for the item about to be bought, where the policy asks for it. */
    public void showFundsSettlement(Activity activity, String itemName, String itemPrice, String productId, NPListener listener) {
        kr.co.callalin.npaccount.policy.NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, productId, listener);
    }

    /** Which of the event placements given are shown now. */
    public void getVisibleEvePlacements(@NonNull java.util.List<String> placementIDs, @NonNull kr.co.callalin.npaccount.listener.NXPGetVisibleEvePlacementsListener listener) {
        // The event placement calls go to NXPEveManager; only showEve takes an Activity.
        kr.co.callalin.npaccount.eve.NXPEveManager.getInstance().getVisibleEvePlacements(placementIDs, listener);
    }

    /** Follows the red dots of the event placements given for the character given. */
    public void registerEveRedDot(@NonNull String characterID, @NonNull java.util.List<String> placementList, kr.co.callalin.npaccount.listener.NXPEveRedDotListener listener) {
        kr.co.callalin.npaccount.eve.NXPEveManager.getInstance().registerEveRedDot(characterID, placementList, listener);
    }

    /** Shows the event of the placement given. */
    public void showEve(@NonNull Activity activity, @NonNull kr.co.callalin.npaccount.eve.NXPEveInfo eveInfo, kr.co.callalin.npaccount.listener.NXPEveListener listener) {
        kr.co.callalin.npaccount.eve.NXPEveManager.getInstance().showEve(activity, eveInfo, listener);
    }

    /**
     * Starts the game log (NXLog) and the analytics SDK under it with the settings object's
     * analytics service id, region host and field filters. The application's start tries it too,
     * before the game has handed over its settings; once started, it stays started.
     */
    public void initializeNXLog() {
        kr.co.callalin.npaccount.stats.NXLog.getInstance().initialize(getActivity().getApplication());
    }

    /** Sets push up for the game's Activity (Play services, notification permission, token); the listener gets a result code. */
    public boolean initGCM(@NonNull Activity activity, boolean disableErrorDialog, @Nullable kr.co.callalin.npaccount.listener.NPGCMListener listener) {
        // A new NPFcmUtil is made for each call, and its boolean is returned as is.
        return new kr.co.callalin.npaccount.gcm.NPFcmUtil().initializeFCM(activity, disableErrorDialog, listener);
    }

    /** The device's push token, registered with the push server for the signed-in user. */
    public void getPushToken(@NonNull kr.co.callalin.npaccount.listener.NXPPushTokenListener listener) {
        kr.co.callalin.npaccount.push.NXPPush.getPushToken(getActivity().getApplicationContext(), listener);
    }

    /** Changes the user's push settings (ad and night pushes, the game's push kinds). */
    public void setPushPolicy(kr.co.callalin.npaccount.push.NXPPushPolicies policies, NPListener listener) {
        // Reading and changing push settings both go to NXPPolicyManager with the kept Activity's
        // application context.
        kr.co.callalin.npaccount.policy.NXPPolicyManager.getInstance().setPushPolicy(getActivity().getApplicationContext(), policies, listener);
    }

    /** Schedules a local push: hands it to the local push service. */
    public void dispatchLocalPush(@NonNull kr.co.callalin.mdev.android.push.local.NPNotificationData data) {
        // Each local push call starts ToyLocalPushService with an explicit Intent from localPush:
        // a command extra plus that command's data, here the notification serialised to a JSON
        // string by NXJsonUtil.
        getActivity().startService(localPush(kr.co.callalin.npaccount.push.service.ToyLocalPushService.DISPATCH_COMMAND)
                .putExtra(kr.co.callalin.npaccount.push.service.ToyLocalPushService.KEY_NOTIFICATION_DATA, com.callalin.core.util.NXJsonUtil.toJsonString(data)));
    }

    /** Schedules the local pushes of the list. */
    public void dispatchLocalPushList(@NonNull List<kr.co.callalin.mdev.android.push.local.NPNotificationData> dataList) {
        // The whole list travels as one JSON string.
        getActivity().startService(localPush(kr.co.callalin.npaccount.push.service.ToyLocalPushService.DISPATCH_LIST_COMMAND)
                .putExtra(kr.co.callalin.npaccount.push.service.ToyLocalPushService.KEY_NOTIFICIATON_DATA_LIST, com.callalin.core.util.NXJsonUtil.toJsonString(dataList)));
    }

    /** Cancels the local push with the id (its record stays, without a time). */
    public void cancelLocalPush(int notificationId) {
        // Cancelling sends only the id; the list variant sends the int array as is.
        getActivity().startService(localPush(kr.co.callalin.npaccount.push.service.ToyLocalPushService.CANCEL_COMMAND)
                .putExtra(kr.co.callalin.npaccount.push.service.ToyLocalPushService.KEY_NOTIFICATION_ID, notificationId));
    }

    /** Cancels the local pushes with the ids. */
    public void cancelLocalPushList(@NonNull int[] notificationIds) {
        getActivity().startService(localPush(kr.co.callalin.npaccount.push.service.ToyLocalPushService.CANCEL_LIST_COMMAND)
                .putExtra(kr.co.callalin.npaccount.push.service.ToyLocalPushService.KEY_NOTIFICATION_IDS, notificationIds));
    }

    /** Cancels every local push stored. */
    public void cancelAllLocalPush() {
        // Cancelling all needs no data beyond the command.
        getActivity().startService(localPush(kr.co.callalin.npaccount.push.service.ToyLocalPushService.CANCEL_ALL_COMMAND));
    }

    private Intent localPush(int command) {
        // Shared by the five local push calls; the Intent names the service class directly and is
        // built on the kept Activity.
        return new Intent(getActivity(), kr.co.callalin.npaccount.push.service.ToyLocalPushService.class)
                .putExtra(kr.co.callalin.npaccount.push.service.ToyLocalPushService.KEY_COMMAND, command);
    }

    /**
     * The game's Activity hands the intent it is opened with again (onNewIntent) here: the click
     * data of a tapped notification goes to the push module, which tells the push server.
     */
    public void onNewIntent(@Nullable Intent intent) {
        // The intent may be null and goes to getClickInformation as given; what that returns is
        // passed with the application context to NXPPush.onPushClick.
        kr.co.callalin.npaccount.push.NXPPush.onPushClick(getActivity().getApplicationContext(), kr.co.callalin.npaccount.gcm.NXPNotificationIntentBuilder.getClickInformation(intent));
    }

    /** Whether the user lets the game show notifications: 1 when allowed, 0 when not. */
    public void getDeviceNotificationStatus(@NonNull kr.co.callalin.npaccount.jnisupport.listener.NXPDeviceNotificationStatusListenerForEngine listener) {
        // The answer arrives through the listener, not as a return value.
        kr.co.callalin.npaccount.push.NXPPush.getDeviceNotificationStatus(getActivity().getApplicationContext(), listener);
    }

    /**
     * Starts the patcher for the game's Activity: version check and patch data; the game goes on
     * with NXPatcher's resource check and download.
     */
    public void initPatcher(@NonNull com.callalin.pub.bar.NXPatcher.IPatcherInitHandler handler) {
        com.callalin.pub.bar.NXPatcher.init(getActivity(), handler);
    }

    /**
     * Starts the ad partners' tracking for the game's Activity; the game then sends its events
     * through NXAds.
     */
    public void initAds() {
        // A new JavaNXAds is made for each call and started on the kept Activity.
        new com.callalin.ads.JavaNXAds().init(getActivity());
    }
}
