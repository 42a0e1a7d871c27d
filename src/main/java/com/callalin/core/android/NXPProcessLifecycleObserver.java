package com.callalin.core.android;

/**
 * Told when the game comes to the foreground (onResume) and goes to the background (onPause);
 * registered with NXPProcessLifecycleCallbackManager.
 */
public interface NXPProcessLifecycleObserver {
    /**
     * Called on coming to the foreground; onPause on leaving it.
     */
    void onResume();

    void onPause();
}
