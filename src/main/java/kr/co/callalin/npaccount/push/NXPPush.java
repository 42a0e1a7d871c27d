package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.platform.NXPFinalizer;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.jnisupport.listener.NXPDeviceNotificationStatusListenerForEngine;
import kr.co.callalin.npaccount.listener.NXPEveRedDotListener;
import kr.co.callalin.npaccount.listener.NXPPushTokenListener;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.v1.NXPPushServiceImplV1;
import kr.co.callalin.npaccount.push.v1.NXPPushSettingImplV1;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push module: token registration, received and clicked pushes, red-dot pushes and the push
 * settings, handed to the service, setting and menu of the push version in use (2 unless set).
 */
public class NXPPush {
    public static final int PUSH_VERSION_1 = 1;
    public static final int PUSH_VERSION_2 = 2;

    private static boolean isInitialized = false;
    /**
     * Version 2 stays in use until setPushVersion picks another. The menu is never swapped here,
     * so it is always the version 2 menu.
     */
    private static NXPPushService pushService = new NXPPushServiceImplV2();
    private static NXPPushSetting pushSetting = new NXPPushSettingImplV2();
    private static NXPPushMenu pushMenu = new NXPPushMenuImplV2();
    private static NXPEveRedDotListener eveRedDotListener;
    /** Drops the module's state when the SDK is disposed (NXPDisposalUtil reads it by name). */
    private static final NXPFinalizer finalizer = () -> {
        // Only the flag and the red-dot listener are reset; the chosen push version is kept.
        isInitialized = false;
        eveRedDotListener = null;
    };

    private NXPPush() {
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    /** Brings the module up in a process that a push started, before anything else ran. */
    public static synchronized void initialize(@NonNull Context context) {
        isInitialized = true;
        ToyLog.d("NXPPush initialized in " + context.getPackageName());
    }

    /** Picks the push API: version 1 (on/off with the push key) or 2 (push server policies). */
    public static synchronized void setPushVersion(int version) {
        ToyLog.it(NXToyIntegrationTestCode.SetPushVersion, "push version:" + version);
        // Any value other than 1 selects version 2, e.g. 0 or 3.
        if (version == PUSH_VERSION_1) {
            pushService = new NXPPushServiceImplV1();
            pushSetting = new NXPPushSettingImplV1();
        } else {
            pushService = new NXPPushServiceImplV2();
            pushSetting = new NXPPushSettingImplV2();
        }
    }

    private static String getNpToken() {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // Null when no one is signed in; the push token is then registered with no user.
        return session == null ? null : session.getNptoken();
    }

    /**
     * Registers the token for the signed-in user (or none); a registration identical to one made
     * within the day is not sent again.
     */
    public static void registerPush(@NonNull Context context, @NonNull String pushToken, @Nullable NPListener listener) {
        String npToken = getNpToken();
        // A cache hit sends no request. The listener gets code 0 with the RegisterPush tag, shaped
        // like a server answer.
        if (pushService.hasCache(context, pushToken, npToken)) {
            ToyLog.d("registerPush skipped, registered within the day.");
            if (listener != null) {
                listener.onResult(new NXToyResult(0, "", "", NXToyRequestTag.RegisterPush.getValue()));
            }
            return;
        }
        pushService.registerPush(context, pushToken, npToken, listener);
    }

    public static void onPushReceive(@NonNull Context context, @NonNull NXPNotificationMessage message) {
        pushService.handlePushReceiveEvent(context, message);
    }

    /** True when the push was a red-dot notice and is consumed here. */
    public static boolean onEvePushReceive(@NonNull NXPNotificationMessage message) {
        // eveRedDotListener is null until registerEvePush is called; the service gets it as is.
        return pushService.handleEvePushReceiveEvent(message, eveRedDotListener);
    }

    /** The click data a notification put into the intent that opened the app. */
    public static void onPushClick(@NonNull Context context, @Nullable Bundle clickBundle) {
        // A null bundle is ignored, and no click is reported.
        if (clickBundle != null) {
            pushService.handlePushClickEvent(context, clickBundle);
        }
    }

    public static void registerEvePush(@Nullable NXPEveRedDotListener listener) {
        // Only one listener is held: a new one replaces the old, and null removes it.
        eveRedDotListener = listener;
    }

    public static void getPolicy(Context context, NPListener listener) {
        pushSetting.getPolicy(context, listener);
    }

    public static void setPolicy(Context context, @NonNull NXPPushPolicies policies, NPListener listener) {
        // The stored token is read at call time and can be empty if none was stored yet.
        pushSetting.setPolicy(context, policies, new NPFcmUtil().getRegistrationToken(context), listener);
    }

    /**
     * The device's push token (the stored one, else a new one from Firebase), registered for the
     * signed-in user; the listener gets it, or "" when none could be had.
     */
    public static void getPushToken(@NonNull Context context, @NonNull NXPPushTokenListener listener) {
        // The application context is used for storage and registration because the Firebase
        // callback can come after the given activity is gone.
        Context applicationContext = context.getApplicationContext();
        NPFcmUtil fcmUtil = new NPFcmUtil();
        String stored = fcmUtil.getRegistrationToken(applicationContext);
        // A stored token is still registered, within the day cache of registerPush, and returned
        // at once.
        if (!stored.isEmpty()) {
            registerPush(applicationContext, stored, null);
            listener.onResult(stored);
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed task or a null token gives the listener "", never null.
            if (!task.isSuccessful() || task.getResult() == null) {
                ToyLog.e("getPushToken failed: " + task.getException());
                listener.onResult("");
                return;
            }
            String token = task.getResult();
            // Stored before registering, so the next call takes the stored-token path above.
            fcmUtil.storeRegistrationToken(applicationContext, token);
            registerPush(applicationContext, token, null);
            listener.onResult(token);
        });
    }

    /** Whether the user lets the app show notifications: 1 when allowed, 0 when not. */
    public static void getDeviceNotificationStatus(@NonNull Context context, @NonNull NXPDeviceNotificationStatusListenerForEngine listener) {
        // Reads only whether the app may show notifications, as 1 or 0 for the engine listener.
        listener.onResult(NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
    }

    public static void showPushSettingDialog(@NonNull Activity activity, @Nullable NXPPushMenuOption option, NPListener listener) {
        // The menu uses the setting of the version in effect, so setPushVersion must come first.
        pushMenu.showMenu(activity, pushSetting, option, listener);
    }
}
