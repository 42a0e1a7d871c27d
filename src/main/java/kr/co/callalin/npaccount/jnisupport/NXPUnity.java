package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;

/**
 * Bridge to a Unity host: messages to a game object through UnityPlayer.UnitySendMessage, found by
 * reflection. Unity counts as present only while its player has a current activity.
 */
public class NXPUnity {
    /**
     * The class is looked up by name, so the SDK runs without Unity on the classpath.
     */
    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";

    private NXPUnity() {
    }

    /** The player class when a Unity player is running, else null. */
    public static Class getUnityPlayerClass() {
        try {
            Class clazz = Class.forName(UNITY_PLAYER_CLASS);
            // currentActivity is a static field, hence get(null). A null value means the class is
            // loaded but no player is running.
            Object activity = clazz.getField("currentActivity").get(null);
            return activity == null ? null : clazz;
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends message to method of gameObject; nothing happens without a running Unity player. */
    public static void unitySendMessage(String gameObject, String method, String message) {
        Class clazz = getUnityPlayerClass();
        if (clazz == null) {
            return;
        }
        try {
            // Failures are only logged, including an exception thrown inside UnitySendMessage
            // itself.
            clazz.getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, gameObject, method, message);
        } catch (Exception e) {
            ToyLog.e("UnitySendMessage failed: " + e);
        }
    }
}
