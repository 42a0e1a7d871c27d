/*
 * Coordinates screen-level hooks for touch capture and the start and stop of the log scheduler.
 * enterGameScreen and leaveGameScreen flip the enterScreen flag so that repeated calls in the same
 * direction do nothing, recording elapsed-realtime enter and leave times and starting or stopping
 * the NxMsgHandlerThread scheduler. registerScreenEvents installs an activity lifecycle callback
 * and a display listener; per activity, setWindowCallback wraps the window callback, and the
 * layout listener methods keep at most one listener per activity name in a map. Several entry
 * points return early when the state manager reports a level below 2 or touch capture is off.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.callback.NxActivitylifecycleCallback;
import com.callalin.nexonanalyticssdk.feature.inputevent.callback.NxDisplayListener;
import com.callalin.nexonanalyticssdk.feature.inputevent.callback.NxLayoutChangeListener;
import com.callalin.nexonanalyticssdk.feature.inputevent.callback.NxWindowCallback;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;

public class NxDisplayManager {
    private static NxDisplayManager instance = null;
    /**
     * True between a successful enterGameScreen and the next leaveGameScreen; it guards against
     * double start or stop of the scheduler.
     */
    private boolean enterScreen = false;
    /**
     * Kept so unregisterDisplayEvent can remove the same listener instance that
     * registerDisplayEvent added.
     */
    private NxDisplayListener displayListener;
    /**
     * Activity name to its layout listener; the key blocks a second registration and lets release
     * find the listener to detach.
     */
    private Map<String, NxLayoutChangeListener> activityContainerOfRegisteredLayoutCallback = new HashMap<>();

    private NxDisplayManager() {
    }

    public static NxDisplayManager getInstance() {
        if (instance == null) {
            instance = new NxDisplayManager();
        }
        return instance;
    }

    public void addOnLayoutChangeListener(String activityName, View view, WindowManager manager) {
        // Returns while the state manager's level is below 2, before touching the map.
        if (NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return;
        }

        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
            return;
        }

        if (activityName == null || activityName.isEmpty()) {
            return;
        }

        // An activity name already in the map is ignored, so a second view for the same name gets
        // no listener.
        boolean isSuccess = activityContainerOfRegisteredLayoutCallback.containsKey(activityName);
        NxLogcat.d("Add LayoutChangeListener. Add success? " + isSuccess + ", activity Name : " + activityName);
        if (isSuccess) {
            NxLogcat.w("Activity has already been added in Layout Changer Container. Activity name : " + activityName);
            return;
        }

        // The listener is built with the WindowManager and activity name, stored by name, then
        // attached to the view.
        NxLayoutChangeListener layoutChangerListener = new NxLayoutChangeListener(manager, activityName);
        activityContainerOfRegisteredLayoutCallback.put(activityName, layoutChangerListener);
        view.addOnLayoutChangeListener(layoutChangerListener);
        NxLogcat.i("Add Layout Change Listener!");
    }

    public void enterGameScreen() {
        if (NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.i("Current State level is " + NxStateManager.getInstance().getCurrentState());
            return;
        }

        if (enterScreen) {
            NxLogcat.i("Already enter Game Screen and NXA SDK has already been requested to Start!");
            return;
        }

        NxLogcat.i("invoke enterGameScreen()");
        enterScreen = true;

        boolean firstStartScheduler = false;
        NxRequestLog requestLog = new NxRequestLog();

        // NxLogInfo's flag marks whether the game screen was ever entered; only when it is still
        // false is the scheduler started as a first start and the internal stage log sent.
        boolean isFirstRequest = NxLogInfo.getInstance().isEnterGameScreen();

        if (!isFirstRequest) {
            firstStartScheduler = true;
            NxLogcat.i("set EnterGameScreen flag!");
            NxLogInfo.getInstance().setEnterGameScreen(true);
            NxInternalStage.getInstance().sendInternalStageLog(5, "It has been enter game screen for the first time.");
        }

        // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
        // enter and leave times from it can be subtracted directly.
        long elapsedRealTimeValue = SystemClock.elapsedRealtime();
        NxTimeManager.getInstance().setForegroundEnterUpTime(elapsedRealTimeValue);
        NxLogcat.i("Enter game Screen(Fore ground enter Uptime), Set foreground Enter Uptime : " + elapsedRealTimeValue);

        requestLog.setFirstStartScheduler(firstStartScheduler);

        // The request log carries the first-start flag into the periodic scheduler.
        NxMsgHandlerThread.getInstance().startSchedulerAtPeriod(requestLog);
    }

    public boolean isEnterScreen() {
        return enterScreen;
    }

    public void leaveGameScreen() {
        if (NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.i("Current State level is " + NxStateManager.getInstance().getCurrentState());
            return;
        }

        // A leave without a matching enter does nothing, so stopScheduler runs at most once per
        // enter.
        if (!enterScreen) {
            NxLogcat.i("Already leave Game Screen and NXA SDK has already been requested to stop!");
            return;
        }

        NxLogcat.i("Come out Game Screen");
        enterScreen = false;

        long elapsedRealTimeValue = SystemClock.elapsedRealtime();
        NxTimeManager.getInstance().setForegroundLeaveUpTime(elapsedRealTimeValue);

        NxLogcat.i("Fore ground Leave Uptime : " + elapsedRealTimeValue);
        NxMsgHandlerThread.getInstance().stopScheduler();
    }

    public void registerDisplayEvent(Context context, Handler handler) {
        // The listener receives callbacks on the given handler's thread.
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayListener = new NxDisplayListener();
        displayManager.registerDisplayListener(displayListener, handler);
        NxLogcat.i("Register DisplayListener!");
    }

    public void registerScreenEvents(Application application, Context context, Handler handler) {
        // A new lifecycle callback is registered on each call, so calling this twice registers two
        // callbacks.
        application.registerActivityLifecycleCallbacks(new NxActivitylifecycleCallback());
        getInstance().registerDisplayEvent(context, handler);
        NxLogcat.i("Register Activity lifecycle callback & Display Listener!");
    }

    public void releaseOnLayoutChangeListener(String activityName, View view) {
        if (NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return;
        }

        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
            return;
        }

        if (activityName == null || activityName.isEmpty()) {
            return;
        }

        // Names never registered are ignored; otherwise the entry is removed from the map and that
        // same listener is detached from the view.
        boolean isSuccess = activityContainerOfRegisteredLayoutCallback.containsKey(activityName);
        if (!isSuccess) {
            return;
        }

        NxLayoutChangeListener layoutChangeListener = activityContainerOfRegisteredLayoutCallback.remove(activityName);
        view.removeOnLayoutChangeListener(layoutChangeListener);
        NxLogcat.d("Release LayoutChangeListener. activity Name : " + activityName);
    }

    public void setEnterScreen(boolean enterScreen) {
        this.enterScreen = enterScreen;
    }

    public void setWindowCallback(Activity activity) {
        NxLogcat.i("Set NxWindow Callback!");

        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in setWindowCallback");
            return;
        }

        Window window = activity.getWindow();
        // The existing callback is wrapped rather than replaced, so the NxWindowCallback instance
        // receives the original callback to use.
        Window.Callback callback = window.getCallback();
        Window.Callback myCallbackWrapper = new NxWindowCallback(callback);
        window.setCallback(myCallbackWrapper);
    }

    public void unregisterDisplayEvent(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.unregisterDisplayListener(displayListener);
        NxLogcat.i("Unregister DisplayListener!");
    }
}
