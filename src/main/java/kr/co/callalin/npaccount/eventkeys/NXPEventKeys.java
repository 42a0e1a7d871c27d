/*
 * Routes deep links, user ids and tracking events to marketing providers chosen by the server.
 * Loading the class registers an application callback that runs initializeEventKeys on the main
 * thread at application create. That method fetches key info, builds and initializes the
 * providers, then sets isInitialized. Until then deepLink keeps only the latest intent and
 * trackingEvent queues events in two parallel lists; afterwards both go straight to every
 * provider. A Purchase event also triggers a one-time 1stPurchase per user, gated by a purchase
 * count kept in the common preferences.
 */
package kr.co.callalin.npaccount.eventkeys;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXPackageUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProvider;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProviders;
import kr.co.callalin.npaccount.eventkeys.request.NXPEventKeysInfoRequest;
import kr.co.callalin.npaccount.eventkeys.request.NXPPurchaseHistoriesRequest;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysPurchaseHistoriesResult;

public final class NXPEventKeys {

    /**
     * Empty until the info request succeeds, so setUserID, deepLink and trackingEvent reach no
     * provider before that; a failed request clears it again.
     */
    private static ArrayList<NXPEventKeysProvider> providers = new ArrayList<NXPEventKeysProvider>();

    /**
     * Goes through runOnUiThread, so initialization starts on the main looper whichever thread
     * delivers onCreate.
     */
    private static final NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            runOnUiThread(() -> initializeEventKeys(application.getApplicationContext()));
        }
    };

    /**
     * Set only on a successful info response and never reset here; it decides between holding and
     * forwarding in deepLink, trackingEvent and the activity callback.
     */
    private static boolean isInitialized;
    /**
     * Last id accepted by setUserID; getUserIdentifier prefers it over the advertising id.
     */
    private static String userId;

    /**
     * Index i of stackedEvent goes with index i of stackedParameters, which pushEventToStack keeps
     * by always adding to both.
     */
    private static ArrayList<String> stackedEvent;
    private static ArrayList<Map<String, Object>> stackedParameters;

    /**
     * Intent held for replay at initialization: only the latest is kept, and it stays null if no
     * activity or deepLink call supplied one.
     */
    public static Intent deeplinkIntent;

    /**
     * Registered by initializeEventKeys, so only activities created after that call reach it;
     * before the flag is set, their intent replaces the held one.
     */
    private static NXPActivityLifecycleCallbackAdapter lifecycleCallbackAdapter = new NXPActivityLifecycleCallbackAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isInitialized == false) {
                deeplinkIntent = activity.getIntent();
            } else {
                deepLink(activity.getIntent());
            }
        }
    };

    static {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    private NXPEventKeys() {
    }

    /**
     * If two deep links arrive before initialization, the second overwrites the first and only it
     * is replayed.
     */
    public static void deepLink(final Intent intent) {
        if (isInitialized == false) {
            deeplinkIntent = intent;
            return;
        }
        for (NXPEventKeysProvider provider : providers) {
            provider.deepLink(intent);
        }
    }

    /**
     * Fallback order is the id from setUserID, then the stored advertising id, then the literal
     * string "android_id".
     */
    public static String getUserIdentifier() {
        String userIdentifier;
        if (NXStringUtil.isNotNull(userId)) {
            userIdentifier = userId;
        } else {
            // 광고 식별자가 없는 경우, android_id를 사용한다.
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            String advertisingId = preferenceController.getAdvertisingId();
            if (NXStringUtil.isNotNull(advertisingId)) {
                userIdentifier = advertisingId;
            } else {
                userIdentifier = "android_id";
            }
        }
        return userIdentifier;
    }

    /**
     * Order matters. Providers must exist before setUserID, and isInitialized must be true before
     * the replay, or deepLink and trackingEvent would only store again. Runs at application
     * create; a game whose server settings are set later starts it again through NPAccount.
     */
    public static void initializeEventKeys(final Context context) {
        // Registered before the request, so activities created while it is pending still hand over
        // their intents.
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifecycleCallbackAdapter);

        NXToyCommonPreferenceController.getInstance().setAppId(NXPackageUtil.getApplicationId(context));

        NXPEventKeysInfoRequest request = new NXPEventKeysInfoRequest();
        NXToyRequestPostman.getInstance().postRequest(request, (result) -> {
            // On failure isInitialized keeps its value, so on a first attempt events and deep
            // links stay held and setUserID reaches no provider.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                providers.clear();
                ToyLog.d("initializeEventKeys getEventInfo failed : errorCode is " + result.errorCode);
                return;
            }

            final NXPEventKeysInfoResult model = (NXPEventKeysInfoResult) result;
            NXPEventKeysKeyLoader.getInstance().setEventKeys(model);
            providers = NXPEventKeysProviders.getProviders(model.result.marketingTool);
            for (NXPEventKeysProvider provider : providers) {
                provider.initializeEventKeys(context);
            }
            isInitialized = true;
            // Trace: a setUserID("u1") made earlier only stored u1, since providers was empty;
            // here getUserIdentifier returns u1 and it reaches each new provider.
            setUserID(getUserIdentifier());

            // Replays the held intent, which is null if none arrived.
            deepLink(deeplinkIntent);
            // Replays queued events in their original order; the queues are then cleared.
            sendStackedEvents();

            // AppLaunch Event
            boolean canPush;
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // The push flag reflects the notification setting at this moment and is sent as the
            // string "true" or "false".
            if (notificationManagerCompat.areNotificationsEnabled())
                canPush = true;
            else
                canPush = false;
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("toyserviceid", NXPApplicationConfigManager.getInstance().getServiceId());
            parameters.put("apppushflag", Boolean.toString(canPush));
            // Sent after the replay, so each provider receives AppLaunch after the queued events.
            NXPEventKeys.trackingEvent(NXPEventKeysConstants.AppLaunch, parameters);
        });
    }

    /**
     * The count is keyed by user id, and a stored count of 0 counts as a first purchase.
     */
    private static boolean isFirstPurchase(String userId) {
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        int purchaseHistories = preferenceController.getPurchaseHistories(userId);
        return (purchaseHistories == 0);
    }

    private static void pushEventToStack(String eventTitle, Map<String, Object> parameters) {
        if (stackedEvent == null) {
            stackedEvent = new ArrayList<String>();
        }
        if (stackedParameters == null) {
            stackedParameters = new ArrayList<Map<String, Object>>();
        }
        stackedEvent.add(eventTitle);
        stackedParameters.add(parameters);
    }

    /**
     * Runs inline when already on the main thread; otherwise it posts to the main looper and
     * returns before the runnable runs.
     */
    private static void runOnUiThread(Runnable runnable) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            uiHandler.post(runnable);
    }

    /**
     * Asynchronous: the count is stored only on success and equals the number of histories
     * returned, so 3 histories store 3.
     */
    private static void sendPurchaseHistoriesRequest(String userId) {
        NXPPurchaseHistoriesRequest historiesRequest = new NXPPurchaseHistoriesRequest(userId);
        NXToyRequestPostman.getInstance().postRequest(historiesRequest, (result) -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("get purchase histories failed : " + result.errorText + " (" + result.errorCode + ")");
                return;
            }

            NXPEventKeysPurchaseHistoriesResult model = (NXPEventKeysPurchaseHistoriesResult) result;
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            preferenceController.setPurchaseHistories(userId, model.histories.size());
        });
    }

    /**
     * isInitialized is already true here, so trackingEvent forwards instead of queuing again, and
     * a queued Purchase also gets its 1stPurchase check.
     */
    private static void sendStackedEvents() {
        if (stackedEvent == null || stackedEvent.size() == 0) {
            return;
        }
        for (int i = 0; i < stackedEvent.size(); i++) {
            trackingEvent(stackedEvent.get(i), stackedParameters.get(i));
        }
        stackedEvent.clear();
        stackedParameters.clear();
    }

    /**
     * An empty session user id is counted under key "0", so all such purchases share one
     * first-purchase count.
     */
    private static void trackingFirstPurchaseEvent(final String eventTitle, final Map<String, Object> parameters) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        String userId;
        if (NXStringUtil.isNullOrEmpty(session.getUserId()))
            userId = "0";
        else
            userId = session.getUserId();

        // Storing 1 before sending makes a later Purchase under the same key skip this block.
        if (isFirstPurchase(userId)) {
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            preferenceController.setPurchaseHistories(userId, 1);

            ToyLog.it(NXToyIntegrationTestCode.EventKeys, "trackingEvent. eventTitle : " + eventTitle);
            for (NXPEventKeysProvider provider : providers) {
                provider.trackingEvent(eventTitle, new HashMap<String, Object>(parameters));
            }
        }
    }

    /**
     * Only a stored count of 0 triggers the fetch. The key must match the one
     * trackingFirstPurchaseEvent uses (the session user id or "0") for the fetched count to
     * suppress 1stPurchase.
     */
    public static void setPurchaseHistories(String userId) {
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        int purchaseHistories = preferenceController.getPurchaseHistories(userId);
        if (purchaseHistories == 0) {
            sendPurchaseHistoriesRequest(userId);
        }
    }

    public static void setUserID(final String userID) {
        if (NXStringUtil.isNull(userID)) {
            ToyLog.dd("setUserID failed : userID is empty.");
            return;
        }
        // Stored even while providers is empty, so initialization can forward it later.
        NXPEventKeys.userId = userID;
        for (NXPEventKeysProvider provider : providers) {
            provider.setUserID(userID);
        }
    }

    public static void trackingEvent(final String eventTitle) {
        trackingEvent(eventTitle, null);
    }

    public static void trackingEvent(final String eventTitle, Map<String, Object> parameters) {
        if (NXStringUtil.isNull(eventTitle)) {
            ToyLog.dd("trackingEvent failed : eventTitle is empty.");
            return;
        }

        // A null map becomes empty, so queued entries and providers never receive null.
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }

        if (isInitialized == false) {
            pushEventToStack(eventTitle, parameters);
            return;
        }

        for (NXPEventKeysProvider provider : providers) {
            // Each provider gets its own shallow copy, so one provider changing its map leaves the
            // other maps and the 1stPurchase map untouched.
            provider.trackingEvent(eventTitle, new HashMap<String, Object>(parameters));
        }

        // Case-sensitive match on "PURCHASE"; the same parameters are then sent as 1stPurchase if
        // this user has no stored purchases.
        if (eventTitle.equals(NXPEventKeysConstants.Purchase)) {
            trackingFirstPurchaseEvent(NXPEventKeysConstants.FirstPurchase, parameters);
        }
    }

}
