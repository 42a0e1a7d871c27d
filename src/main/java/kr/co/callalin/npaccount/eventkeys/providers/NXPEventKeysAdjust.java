/*
 * Forwards app events to the Adjust SDK through one lazily created instance. initializeEventKeys
 * reads the app token and optional app secret from the key loader and builds an AdjustConfig,
 * sandbox or production by the debug flag. It starts the SDK, then hooks activity callbacks so
 * pauses and resumes reach Adjust. trackingEvent maps a title to its Adjust event key and attaches
 * the stored user id and the usable parameters. A PURCHASE title goes to trackingPurchase, which
 * also sets the revenue.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;

public final class NXPEventKeysAdjust extends NXPEventKeysProvider {
    /**
     * Static and set only after a successful initialization; deepLink passes it to Adjust, so deep
     * links need initializeEventKeys to have run first.
     */
    private static Context applicationContext;
    private String userID;
    /**
     * Stays false when the token is missing, so a later call can retry. Once true, further
     * initialization calls and extra callback registrations are skipped.
     */
    private boolean isInitialized;

    /**
     * Bundle keys for the saved state: uid is also the callback parameter name for the user id.
     */
    private final String ADJUST_UID = "uid";
    private final String ADJUST_DEBUG_MODE = "debugMode";

    private NXPEventKeysAdjust() {
    }

    public static NXPEventKeysAdjust getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public void initializeEventKeys(final Context context) {
        if (isInitialized) {
            return;
        }

        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        String token = keyLoader.getAdjustAppToken();
        // Returns before setting isInitialized, so nothing is registered and a later call with
        // loaded keys can still succeed.
        if (NXStringUtil.isNull(token)) {
            ToyLog.dd("[Adjust] initializeEventKeys failed : appToken is empty.");
            return;
        }

        useDebugMode = NXPApplicationConfigManager.getInstance().getNexonEventKeysDebugMode();
        ToyLog.dd("[Adjust] use debug : " + useDebugMode);

        // The debug flag picks both the SDK environment and verbose logging, so debug builds send
        // events to the sandbox.
        String environment = useDebugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig adjustConfig = new AdjustConfig(context, token, environment);
        if (useDebugMode) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
        }

        // The secret is applied only when all five values are positive; otherwise the config goes
        // out without one.
        if (keyLoader.isAppSecretAvailable()) {
            long secretId = keyLoader.getSecretId();
            adjustConfig.setAppSecret(secretId, keyLoader.getInfo1(), keyLoader.getInfo2(), keyLoader.getInfo3(), keyLoader.getInfo4());

            ToyLog.dd("[Adjust] appSecret #" + secretId + " is set.");
        }

        Adjust.onCreate(adjustConfig);

        isInitialized = true;

        ToyLog.dd("[Adjust] initializeEventKeys success.");

        applicationContext = context;

        // Registration happens once because the isInitialized guard above blocks repeat calls.
        registerSessionTracking();

        // The callback added just above only sees later lifecycle events, so the current resume is
        // reported here directly.
        Adjust.onResume();
    }

    @Override
    public void setUserID(final String userID) {
        // A value the util reports as null leaves any earlier user id in place rather than
        // clearing it.
        if (NXStringUtil.isNotNull(userID)) {
            this.userID = userID;
        }
    }

    @Override
    public void deepLink(final Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                Adjust.appWillOpenUrl(uri, applicationContext);
            }
        }
    }

    @Override
    public void trackingEvent(String title, Map<String, Object> params) {
        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        String eventKey = keyLoader.getEventKey(title, NXPEventKeysInfo.AdjustKey);
        if (NXStringUtil.isNull(eventKey)) {
            ToyLog.dd("[Adjust] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Only the exact title PURCHASE takes the revenue path; params must not be null there,
        // because trackingPurchase reads it without a check.
        if(title.equals("PURCHASE")) {
            trackingPurchase(eventKey, params);
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventKey);

        // The user id is added before the caller's parameters, so it is attached even when params
        // is empty.
        if(NXStringUtil.isNotNull(this.userID)) {
            adjustEvent.addCallbackParameter(ADJUST_UID, this.userID);
        }

        if (params == null || params.isEmpty()) {
            Adjust.trackEvent(adjustEvent);

            ToyLog.dd("[Adjust] tracking event - eventKey : " + eventKey);

            return;
        }

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Only String, Number and Boolean values are sent, as their string form; for example 5
            // becomes "5", and values of other types are dropped without notice.
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                adjustEvent.addCallbackParameter(key, String.valueOf(value));
            }
        }

        Adjust.trackEvent(adjustEvent);

        ToyLog.dd("[Adjust] tracking event - eventKey : " + eventKey + ", parameters :\n" + params);
    }

    @Override
    protected void trackingPurchase(String eventKey, Map<String, Object> params) {
        // If either value or currency is absent, the event is dropped without a log line.
        Object revenue = params.get("value");
        Object currency = params.get("currency");

        if (revenue == null || currency == null) {
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventKey);

        if(NXStringUtil.isNotNull(this.userID)) {
            adjustEvent.addCallbackParameter(ADJUST_UID, this.userID);
        }

        // getDoublePurchaseValue turns the value into a double; for example "1200" becomes 1200.0,
        // and text that cannot be parsed gives 0.
        adjustEvent.setRevenue(getDoublePurchaseValue(revenue), currency.toString());

        // Both keys are removed from the caller's own map, so they are not sent again as callback
        // parameters and the caller sees the map change.
        params.remove("value");
        params.remove("currency");

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Unlike the general path, every remaining value is stringified whatever its type, so
            // a null value is sent as the text "null".
            adjustEvent.addCallbackParameter(key, String.valueOf(value));
        }

        Adjust.trackEvent(adjustEvent);

        ToyLog.dd("[Adjust] tracking event - eventKey : " + eventKey + ", parameters :\n" + params);
    }

    public final void registerSessionTracking() {
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // The adapter removes itself on the first activity destruction, so pause and
                // resume stop reaching Adjust after that.
                NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isInitialized) {
                    Adjust.onPause();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isInitialized) {
                    Adjust.onResume();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Restores the user id and debug flag written by onActivitySaveInstanceState when
                // an activity is recreated with saved state.
                if (bundle != null) {
                    userID = bundle.getString(ADJUST_UID);
                    useDebugMode = bundle.getBoolean(ADJUST_DEBUG_MODE);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                bundle.putString(ADJUST_UID, userID);
                bundle.putBoolean(ADJUST_DEBUG_MODE, useDebugMode);
            }
        });
    }

    /**
     * Holder class, so the instance is created on the first getInstance call.
     */
    private static class LazyHolder {
        private static final NXPEventKeysAdjust INSTANCE = new NXPEventKeysAdjust();
    }
}
