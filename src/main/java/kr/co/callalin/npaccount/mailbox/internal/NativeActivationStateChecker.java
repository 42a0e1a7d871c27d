package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

/**
 * For a native app: activated while any activity is started, and events are taken while any
 * activity is resumed.
 */
public class NativeActivationStateChecker implements ActivationStateChecker {
    /**
     * These are counts rather than flags because the next activity starts and resumes before the
     * previous one stops.
     */
    private int startedCount = 0;
    private int resumedCount = 0;

    /**
     * Whether this activity counts for canReceiveEvent. Every activity does in a native app.
     */
    protected boolean isGameActivity(Activity activity) {
        // Subclasses narrow this to the engine's own activity. Starts still count for every
        // activity.
        return true;
    }

    @Override
    public boolean isActivated() {
        return startedCount > 0;
    }

    @Override
    public boolean canReceiveEvent() {
        return resumedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every activity counts toward isActivated, game activity or not.
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isGameActivity(activity)) {
            resumedCount++;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The guard keeps the count from going negative when a pause has no matching resume, such
        // as after registering late.
        if (isGameActivity(activity) && resumedCount > 0) {
            resumedCount--;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Same guard: a stop without a counted start leaves the count at zero.
        if (startedCount > 0) {
            startedCount--;
        }
    }
}
