/*
 * Tracks each activity of the app through the Android lifecycle callbacks. Every callback builds
 * the same key for an activity from its local class name and its hex identity hash, so state,
 * resolution and layout-listener entries in NxActivityManager and NxDisplayManager line up across
 * callbacks. Created, started, resumed, paused and stopped each record a state under that key, and
 * destroyed drops both the state and the resolution. Resume marks the app visible and enters the
 * game screen. Pause and stop leave the game screen only when checkAllActivityPauseOrStop returns
 * true. Start attaches a layout listener to the decor view and stop releases it under the same
 * key.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxActivityManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxActivityState;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxActivitylifecycleCallback implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Key example: an activity with local class name ui.MainActivity and hash code 0x1a2b
        // gives "ui.MainActivity@1a2b"; each callback must build it identically or later lookups
        // by key will miss.
        String activityKey = activity.getLocalClassName()+"@"+Integer.toHexString(activity.hashCode());
        NxLogcat.i("onActivityCreated:" + activityKey);
        // The window callback is installed at creation, before any start or resume callback for
        // this activity.
        NxDisplayManager.getInstance().setWindowCallback(activity);
        NxActivityManager.getInstance().putActivityState(activityKey, NxActivityState.VALUE_ACTIVITY_STATE_CREATED);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String activityKey = activity.getLocalClassName()+"@"+Integer.toHexString(activity.hashCode());
        NxLogcat.i("onActivityDestroyed:" + activityKey);
        // Both per-key entries are dropped here so no state or resolution entry outlives the
        // destroyed activity.
        NxActivityManager.getInstance().removeActivityState(activityKey);
        NxActivityManager.getInstance().removeActivityResolution(activityKey);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String activityKey = activity.getLocalClassName()+"@"+Integer.toHexString(activity.hashCode());
        NxLogcat.i("onActivityPaused:" + activityKey);
        NxStateManager.getInstance().setActivityVisible(false);
        // The paused state is recorded before the check, so this activity already counts as paused
        // when deciding whether to leave the game screen.
        NxActivityManager.getInstance().putActivityState(activityKey, NxActivityState.VALUE_ACTIVITY_STATE_PAUSED);
        if(NxActivityManager.getInstance().checkAllActivityPauseOrStop()){
            NxDisplayManager.getInstance().leaveGameScreen();
        }
        // Runs on pause as well as on resume, each time after the state map has been updated.
        NxDisplayEventInfo.getInstance().loadAdjustWindowResolution();

    }

    @Override
    public void onActivityResumed(Activity activity) {
        String activityKey = activity.getLocalClassName()+"@"+Integer.toHexString(activity.hashCode());
        NxLogcat.i("onActivityResumed:" + activityKey);
        NxStateManager.getInstance().setActivityVisible(true);
        NxActivityManager.getInstance().putActivityState(activityKey, NxActivityState.VALUE_ACTIVITY_STATE_RESUMED);
        NxDisplayManager.getInstance().enterGameScreen();
        // The resolution is taken from the decor view only on resume; layout changes later
        // overwrite entries through the layout listener.
        NxActivityManager.getInstance().putActivityResolution(activityKey, activity.getWindow().getDecorView());
        NxDisplayEventInfo.getInstance().loadAdjustWindowResolution();

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        String activityKey = activity.getLocalClassName()+"@"+Integer.toHexString(activity.hashCode());
        NxLogcat.i("onActivitySaveInstanceState:" + activityKey);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String activityKey = activity.getLocalClassName()+"@"+Integer.toHexString(activity.hashCode());
        NxLogcat.i("onActivityStarted:" + activityKey);
        // Registered under activityKey and released under the same key and decor view in
        // onActivityStopped, so every start is balanced by a stop.
        NxDisplayManager.getInstance().addOnLayoutChangeListener(activityKey, activity.getWindow().getDecorView(), activity.getWindowManager());
        NxActivityManager.getInstance().putActivityState(activityKey, NxActivityState.VALUE_ACTIVITY_STATE_STARTED);

    }

    @Override
    public void onActivityStopped(Activity activity) {
        String activityKey = activity.getLocalClassName()+"@"+Integer.toHexString(activity.hashCode());
        NxLogcat.i("onActivityStopped:" + activityKey);
        NxDisplayManager.getInstance().releaseOnLayoutChangeListener(activityKey, activity.getWindow().getDecorView());
        NxActivityManager.getInstance().putActivityState(activityKey, NxActivityState.VALUE_ACTIVITY_STATE_STOPPED);
        // Repeats the pause check because a stop also changes the states that
        // checkAllActivityPauseOrStop inspects.
        if(NxActivityManager.getInstance().checkAllActivityPauseOrStop()){
            NxDisplayManager.getInstance().leaveGameScreen();
        }
    }
}
