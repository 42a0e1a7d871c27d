/*
 * Wraps Firebase Crashlytics behind a lazily created singleton that decides once, in its private
 * constructor, whether reporting is on. Reporting is on when app config enables Crashlytics or
 * Firebase, the Crashlytics class loads, and FirebaseApp.getInstance succeeds through reflection.
 * Each public method checks that flag and its arguments, logs the intended call at debug level,
 * forwards it to FirebaseCrashlytics, and returns true only when it did forward. setUserID also
 * keeps a flag so that a forced user id is not replaced by a later unforced one.
 */
package kr.co.callalin.npaccount.crashlytics;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

public class NXPCrashlytics {

    /**
     * Set only in the constructor and never changed afterwards, so a Firebase app set up after the
     * first getInstance call is not picked up.
     */
    private boolean isCrashlyticsEnabled;
    /**
     * True when the last applied user id came with forceSet; while true it blocks unforced ids.
     */
    private boolean isUserIDForceSetBefore;

    private final String CRASHLYTICS_CLASS_NAME = "com.google.firebase.crashlytics.FirebaseCrashlytics";
    private final String FIREBASE_APP_CLASS_NAME = "com.google.firebase.FirebaseApp";
    private final String METHOD_NAME_GET_INSTANCE = "getInstance";
    private final String METHOD_NAME_LOG = "log";
    private final String METHOD_NAME_SET_USER_ID = "setUserId";
    private final String METHOD_NAME_SET_CUSTOM_KEY = "setCustomKey";
    private final String METHOD_NAME_RECORD_EXCEPTION = "recordException";

    /**
     * The holder class is loaded, and the constructor run, on the first getInstance call; class
     * initialization gives a single instance without explicit locking.
     */
    private static class LazyHolder {
        private static final NXPCrashlytics INSTANCE = new NXPCrashlytics();
    }

    public static NXPCrashlytics getInstance() {
        return LazyHolder.INSTANCE;
    }

    private boolean isCrashlyticsClassExist() {
        try {
            return NXPCrashlyticsReflectionUtil.forName(CRASHLYTICS_CLASS_NAME) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isFirebaseAppInitialized() {
        try {
            // Null parameter types select the no-argument getInstance; that call throws when no
            // default app exists, which lands in the catch and counts as not initialized.
            return NXPCrashlyticsReflectionUtil.invokeStaticMethod(FIREBASE_APP_CLASS_NAME, METHOD_NAME_GET_INSTANCE, null) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean log(@NonNull String message) {
        // An empty message is dropped and returns false, the same as when reporting is off.
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(message)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_LOG + " with message " + message);
            FirebaseCrashlytics.getInstance().log(message);
            return true;
        }
        return false;
    }

    public boolean recordException(@NonNull Throwable throwable) {
        if (isCrashlyticsEnabled) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_RECORD_EXCEPTION + " with throwable " + throwable.getMessage());
            FirebaseCrashlytics.getInstance().recordException(throwable);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(@NonNull String key, @NonNull String value) {
        // This string overload needs both key and value non-empty; the numeric and boolean
        // overloads below check only the key.
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key) && NXStringUtil.isNotEmpty(value)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(@NonNull String key, long value) {
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(@NonNull String key, int value) {
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(@NonNull String key, float value) {
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(@NonNull String key, double value) {
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(@NonNull String key, boolean value) {
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            return true;
        }
        return false;
    }

    public boolean setUserID(@NonNull String userID, boolean forceSet) {
        if (isCrashlyticsEnabled && NXStringUtil.isNotEmpty(userID)) {
            // Example: ("a", true) applies a and sets the flag; ("b", false) is then refused;
            // ("c", true) applies c. Unforced calls while the flag is false always apply and leave
            // it false.
            if (forceSet || !isUserIDForceSetBefore) {
                isUserIDForceSetBefore = forceSet;
                ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_USER_ID + " with identifier " + userID);
                FirebaseCrashlytics.getInstance().setUserId(userID);
                return true;
            }
        }
        return false;
    }

    private NXPCrashlytics() {
        // The config flags are checked first, so the reflection probes run only when config allows
        // reporting.
        isCrashlyticsEnabled = (NXPApplicationConfigManager.getInstance().getCrashlyticsEnabled() || NXPApplicationConfigManager.getInstance().getFirebaseEnabled()) && isCrashlyticsClassExist() && isFirebaseAppInitialized();
        isUserIDForceSetBefore = false;
    }
}
