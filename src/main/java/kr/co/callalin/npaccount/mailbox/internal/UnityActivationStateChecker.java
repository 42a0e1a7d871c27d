package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

/**
 * For a Unity game: events are taken only while the Unity player's activity is resumed, not while
 * one of the SDK's own screens covers it.
 */
public class UnityActivationStateChecker extends NativeActivationStateChecker {
    private static final String UNITY_PACKAGE = "com.unity3d.player";

    @Override
    protected boolean isGameActivity(Activity activity) {
        // Superclasses are walked, so a game activity extending the Unity player activity still
        // counts.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            // The prefix match accepts any class in the Unity player package.
            if (c.getName().startsWith(UNITY_PACKAGE)) {
                return true;
            }
        }
        return false;
    }
}
