package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

/**
 * Follows the activity lifecycle to tell whether the app is in the foreground (isActivated) and
 * whether the game can take a new mail event now (canReceiveEvent).
 */
public interface ActivationStateChecker {
    boolean isActivated();

    /**
     * Can be false while isActivated is true, for example when a started activity is not the
     * resumed game activity.
     */
    boolean canReceiveEvent();

    /**
     * The four callbacks must arrive in lifecycle order for the state to stay right.
     */
    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);
}
