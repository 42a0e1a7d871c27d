/*
 * Sends app events to Firebase Analytics through one lazily created instance. initializeEventKeys
 * only stores the context and sets a flag; every other call hands that context to
 * FirebaseAnalytics.getInstance. trackingEvent maps a title to its Firebase key and copies typed
 * parameters into a Bundle. A PURCHASE title goes to trackingPurchase, which forces value to a
 * double.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;

public final class NXPEventKeysFirebaseAnalytics extends NXPEventKeysProvider {
    /**
     * Static and set only by initializeEventKeys; setUserID and both tracking paths rely on it, so
     * initialization must come first.
     */
    private static Context applicationContext;
    private boolean isInitialized = false;

    private NXPEventKeysFirebaseAnalytics() {}

    public static NXPEventKeysFirebaseAnalytics getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public void initializeEventKeys(final Context context) {
        // Initialization cannot fail here, so the first call always sets the flag and stores the
        // context.
        if (isInitialized) {
            return;
        }

        isInitialized = true;

        ToyLog.dd("[FirebaseAnalytics] initializeEventKeys success.");

        applicationContext = context;
    }

    @Override
    public void setUserID(final String userID) {
        // Unlike the Adjust provider, the id goes to the SDK at once rather than being kept in a
        // field.
        if (NXStringUtil.isNotEmpty(userID)) {
            FirebaseAnalytics.getInstance(applicationContext).setUserId(userID);
        }
    }

    @Override
    public void trackingEvent(String title, Map<String, Object> params) {
        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        String eventKey = keyLoader.getEventKey(title, NXPEventKeysInfo.FirebaseAnalyticsKey);
        if (NXStringUtil.isNull(eventKey)) {
            ToyLog.dd("[FirebaseAnalytics] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Only the exact title PURCHASE takes this path, and params must not be null there.
        if (title.equals("PURCHASE")) {
            trackingPurchase(eventKey, params);
            return;
        }

        // An empty or null map sends the event with no parameter bundle.
        if (params == null || params.isEmpty()) {
            FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, null);

            ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + eventKey);

            return;
        }

        Bundle parametersBundle = new Bundle();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Each value goes in under its own type, with Float widened to double. Any other type,
            // such as Short or a nested map, is left out of the bundle.
            if (value instanceof String) {
                parametersBundle.putString(key, String.valueOf(value));
            } else if (value instanceof Integer) {
                parametersBundle.putInt(key, (int) value);
            } else if (value instanceof Double) {
                parametersBundle.putDouble(key, (double) value);
            } else if (value instanceof Float) {
                parametersBundle.putDouble(key, (float) value);
            } else if (value instanceof Long) {
                parametersBundle.putLong(key, (long) value);
            } else if (value instanceof Boolean) {
                parametersBundle.putBoolean(key, (boolean) value);
            }
        }

        FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, parametersBundle);

        ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + eventKey + ", parameters :\n" + params);
    }

    @Override
    protected void trackingPurchase(String eventKey, Map<String, Object> params) {
        // A missing value or currency drops the whole event without logging.
        Object revenue = params.get("value");
        Object currency = params.get("currency");

        if (revenue == null || currency == null) {
            return;
        }

        Bundle parametersBundle = new Bundle();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // The value key always goes in as a double, whatever its source type; for example
            // "9.99" becomes 9.99. Currency goes in by its own type, as a String when it is one.
            if (key.equals("value")) {
                parametersBundle.putDouble(key, getDoublePurchaseValue(value));
            } else if (value instanceof String) {
                parametersBundle.putString(key, String.valueOf(value));
            } else if (value instanceof Integer) {
                parametersBundle.putInt(key, (int) value);
            } else if (value instanceof Double) {
                parametersBundle.putDouble(key, (double) value);
            } else if (value instanceof Float) {
                parametersBundle.putDouble(key, (float) value);
            } else if (value instanceof Long) {
                parametersBundle.putLong(key, (long) value);
            } else if (value instanceof Boolean) {
                parametersBundle.putBoolean(key, (boolean) value);
            }
        }

        FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, parametersBundle);

        ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + eventKey + ", parameters :\n" + params);
    }

    private static class LazyHolder {
        private static final NXPEventKeysFirebaseAnalytics INSTANCE = new NXPEventKeysFirebaseAnalytics();
    }
}
