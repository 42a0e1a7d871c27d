/*
 * Wipes the SDK's stored state and rebuilds it. clearAllPreferences empties a fixed list of
 * preference files plus any extra file names recorded in the default preferences.
 * disposeToyInstance calls each listed class's static finalizer through reflection.
 * resetApplication runs these two in that order and then calls NXPApplicationManager.onCreate
 * again. The constant file names and the "finalizer" field name form the contract between these
 * methods and the classes they clean.
 */
package kr.co.callalin.mdev.android.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.games.Games;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.vendor.VendorHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.work.NXPJobManager;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.eve.NXPEvePrefCtl;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.promotion.NPPromotionManager;
import kr.co.callalin.npaccount.promotion.NPPromotionPrefCtl;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.security.device.NXPTrustedDevice;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.setting.NPOptionManager;

public class NXPDisposalUtil {
    /**
     * Each constant is a SharedPreferences file name that clearAllPreferences empties. A new
     * constant has no effect until it is also added to that list.
     */
    public static final String PUSH_PREF_NAME = "NotificationData";
    public static final String STORE_PREF_NAME = "com.callalin.platform.store.internal.preferences.APP_SETTINGS";
    public static final String AUTH_PLUGIN_PRE_NAME = "NPSNSPref";
    public static final String PROMOTION_PREF_NAME = "promotion_pref";
    public static final String PUSH_GCM_PREF_NAME = "NPAccountGCMPref";
    public static final String NEXON_COM_PREF_NAME = "nxinfo";
    public static final String APP_PREF_NAME = "toy_pref";
    public static final String PUSH_CLASS_PREF_NAME = "RECV_CLASS_NAME";
    public static final String EVE_PREF_NAME = "eve_pref";
    public static final String APPLE_SIGNIN_PREF_NAME = "nxpAppleSignInOAuthPreference";
    public static final String ENCRYPTED_SESSION_PREF_NAME = "encryptedSessionPref";

    public static void clearAllPreferences(@NonNull Context context) {
        // Wrapped in an ArrayList because Arrays.asList is fixed-size, and the addAll below would
        // throw on it.
        List<String> keySetNameList = new ArrayList<>(Arrays.asList(
                APP_PREF_NAME,
                NEXON_COM_PREF_NAME,
                AUTH_PLUGIN_PRE_NAME,
                PUSH_PREF_NAME,
                PUSH_CLASS_PREF_NAME,
                PUSH_GCM_PREF_NAME,
                PROMOTION_PREF_NAME,
                EVE_PREF_NAME,
                STORE_PREF_NAME,
                APPLE_SIGNIN_PREF_NAME,
                ENCRYPTED_SESSION_PREF_NAME));

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Extra file names stored under this key are cleared along with the fixed list. A null or
        // empty set adds nothing.
        Set<String> commonKeySetNameSet = defaultPreferences.getStringSet("NXPCommonPrefKeySetName", null);
        if (commonKeySetNameSet != null && !commonKeySetNameSet.isEmpty()) {
            keySetNameList.addAll(commonKeySetNameSet);
            // The key is removed once its names are taken, so those names are consumed once. Only
            // this key leaves the default preferences; the rest of that file is not cleared.
            defaultPreferences.edit()
                    .remove("NXPCommonPrefKeySetName")
                    .apply();
        }

        clearPreferences(context, keySetNameList);
    }

    public static void clearPreferences(@NonNull Context context, @NonNull List<String> keySetNames) {
        for (String keySetName : keySetNames) {
            // A name with no saved data clears nothing, and a duplicate name is simply cleared
            // twice.
            SharedPreferences preferences = context.getSharedPreferences(keySetName, Context.MODE_PRIVATE);
            // apply updates memory at once and writes to disk in the background, so the clear is
            // visible right away, even before the write finishes.
            preferences.edit().clear().apply();
        }
    }

    /**
     * Application class 에서 사용하던 각종 instance 객체 내부의 자원을 각 instance 의 {@link NXPFinalizer#finalize()} method 를 호출해 회수한다.
     * 각 instance 의  finalize() method 내부에서는 해당 method 를 호출할 instance 내부에서 관리하던 자원을 회수한다.
     *
     * @return true - 회수 성공, false - 회수 실패
     */
    public static boolean disposeToyInstance() {
        // Becomes false if any class fails. The catch below records the failure without stopping
        // the loop, so every class still gets its turn.
        boolean ret = true;

        // none static class (use singleton instance for release resources)
        Class<?>[] nonStaticClassArray = new Class<?>[]{
                NPAccount.class,
                NexonStore.class,
                NXPBilling.class,
                NXToyLocaleManager.class,
                NXBannerManager.class,
                NXBoardManager.class,
                NXToyPlateManager.class,
                NPOptionManager.class,
                NPPromotionPrefCtl.class,
                NXPEvePrefCtl.class,
                VendorHolder.class,
                NPActivityResultManager.class,
                NXRuntimePermissionManager.class,
                NXPJobManager.class,
                NXPProviderManager.class,
                NXPService.class,
                NPPromotionManager.class,
                NXPPush.class,
                NXPTrustedDevice.class,
                Games.class,
                NXToySessionManager.class,
                NXToyCommonPreferenceController.class,
        };

        // release resources using reflect by each finalize() method
        for (Class<?> nonStaticClass : nonStaticClassArray) {
            try {
                // getDeclaredField finds only a field declared in that exact class, not an
                // inherited one, so each listed class must declare its own finalizer.
                Field finalizerField = nonStaticClass.getDeclaredField("finalizer");
                // Needed because these fields are private, as in NPActivityResultManager.
                finalizerField.setAccessible(true);
                // Passing null reads a static field. An instance field, a null value or a value
                // that is not an NXPFinalizer throws and lands in the catch below.
                NXPFinalizer finalizer = (NXPFinalizer) finalizerField.get(null);
                // Classes are finalized in array order, so NPAccount goes first and
                // NXToyCommonPreferenceController goes last.
                finalizer.finalize();
            } catch (Exception e) {
                ToyLog.e("failed to finalize instance of " + nonStaticClass.getName() + ". exception : " + e.toString());
                e.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Application class 에서 사용하던 resource 회수 후, 재생성하기 위한 method 이다.
     * 각 자원을 회수하는 method 는 {@link NXPDisposalUtil#disposeToyInstance()}
     * 자원을 재생성하는 method 는 {@link NXPApplicationManager#onCreate(Application)}
     * 해당 method 에서 위 2개의 method 를 호출한다.
     *
     * @return true - 회수 및 재생성 성공, false - 회수 및 재생성 실패
     */
    public static boolean resetApplication() {
        NXPApplicationManager manager = NXPApplicationManager.getInstance();

        // context (get instance of context)
        Context context = manager.getApplicationContext();
        // Falls back to the base context when there is no application context. With neither,
        // nothing is cleared or disposed.
        if (context == null) {
            context = manager.getBaseContext();
        }
        if (context == null) {
            return false;
        }

        // remove shared preference before resources are released
        clearAllPreferences(context);

        // release instance of class (instance of toy)
        if (!disposeToyInstance()) {
            // By this point the preferences are already cleared, and instances that finalized
            // before the failure stay finalized; nothing is recreated.
            return false;
        }

        // recreate instance of class (instance of toy)
        Application application = manager.getApplication();
        // Without an Application the instances are not recreated, yet the method still returns
        // true.
        if (application != null) {
            manager.onCreate(application);
        }

        return true;
    }
}
