/*
 * Reacts to activity lifecycle events to detect the first time the app reaches its game screen
 * after the SDK state level reaches 2. On that first entry it sets a flag, sends an internal stage
 * log and starts the message scheduler. Creating an activity also hooks its window callback and
 * loads display info, and resume and pause toggle activity visibility in the state manager. The
 * stop, save-state and destroy callbacks only log.
 */
package com.callalin.nexonanalyticssdk.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxActivitylifecycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        NxLogcat.i("onActivityCreated:" + activity.getLocalClassName());

        // The window callback is attached and display info is loaded from the activity on every
        // activity creation, before the game-screen check.
        NxUserEventWorker.setWindowCallback(activity);
        NxUserEventWorker.loadDisplayMetaInfo(activity, null, null);

        // Created, started and resumed all call enterGameScreen, so whichever comes first once the
        // state level reaches 2 does the work; the flag makes later calls return early.
        enterGameScreen();

    }

    @Override
    public void onActivityStarted(Activity activity) {
        NxLogcat.i("onActivityStarted:" + activity.getLocalClassName());
        enterGameScreen();
    }

    @Override
    public void onActivityResumed(Activity activity) {

        NxLogcat.i("onActivityResumed:" + activity.getLocalClassName());

        // Visibility is set true here and cleared in onActivityPaused, so it tracks whether an
        // activity is in the foreground.
        NxStateManager.getInstance().setActivityVisible(true);
        enterGameScreen();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NxLogcat.i("onActivityPaused:" + activity.getLocalClassName());

        NxStateManager.getInstance().setActivityVisible(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        NxLogcat.i("onActivityStopped:" + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        NxLogcat.i("onActivitySaveInstanceState:" + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        NxLogcat.i("onActivityDestroyed:" + activity.getLocalClassName());

    }

    /**
     * Runs the first-entry steps at most once while the NxLogInfo flag stays true; it returns
     * early without any effect when the state level is below 2 or the flag is already set.
     */
    public void enterGameScreen() {
        NxLogcat.i("invoke enterGameScreen()");

        // Below level 2 the flag is left false, so a later lifecycle callback tries again once the
        // state has advanced.
        if(NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.i("Current State level is "+NxStateManager.getInstance().getCurrentState());
            return;
        }

        if(!NxLogInfo.getInstance().isEnterGameScreen()) {
            NxLogcat.i("set EnterGameScreen flag!");
            //게임화면 진입 flag 변경
            NxLogInfo.getInstance().setEnterGameScreen(true);
            // Stage code 5 and the scheduler start happen only on the call that flips the flag.
            NxInternalStage.getInstance().sendInternalStageLog(5, "It has been enter game screen for the first time.");

            //MessageHandler 기동
            NxMsgHandlerThread.getInstance().startScheduler();
        }
    }
}
