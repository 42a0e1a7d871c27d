/*
 * Sends foreground push notifications to native code as JSON when a static flag allows it, and
 * looks up an engine activity class by name. forwardNotification builds a three-key map from the
 * message, serializes it and calls native OnReceivePushNotification. Any exception or error along
 * the way is printed and swallowed.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPUnreal {
    /**
     * Off by default, so nothing is forwarded until
     * setEnableReceivePushNotificationForForeground(true) is called.
     */
    public static boolean enableReceivePushNotificiationForForeground = false;

    public static void forwardNotification(NXPNotificationMessage message) {
        try {
            // Forward data to unreal engine using jni callback function
            if (enableReceivePushNotificiationForForeground) {
                Map<String, String> payload = new HashMap<>();
                // Null fields become empty strings, e.g. a message with no subject yields
                // "title":"", so all three keys are always present.
                final String title = message.subject != null ? message.subject : "";
                final String bodyMessage = message.body != null ? message.body : "";
                final String meta = message.metaString != null ? message.metaString : "";
                payload.put("title", title);
                payload.put("message", bodyMessage);
                payload.put("meta", meta);
                final String json = NXJsonUtil.toJsonString(payload, Map.class);
                OnReceivePushNotification(json);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static Class getUnrealClass() {
        Class clazz = null;
        try {
            // Null is returned when this class cannot be loaded.
            clazz = Class.forName("com.epicgames.ue4.GameActivity");
        } catch(ClassNotFoundException e) {
        }
        return clazz;
    }

    public static void setEnableReceivePushNotificationForForeground(boolean bEnable) {
        enableReceivePushNotificiationForForeground = bEnable;
    }

    public static native void OnReceivePushNotification(String json);
}
