/*
 * Reacts to layout changes of one activity's view once the SDK is initialized and touch events are
 * on. The new bounds are compared with the layout configuration stored in NxDisplayEventInfo, and
 * an identical set is dropped. Otherwise the new configuration replaces the stored one and a user
 * event log is enqueued. The activity's resolution is then recorded under its name, and screen
 * resolution and orientation are refreshed.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent.callback;

import android.view.View;
import android.view.WindowManager;

import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxActivityManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxLayoutConfiguration;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxLayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Key under which this activity's resolution is stored in NxActivityManager.
     */
    private String activityName;
    /**
     * Window manager of the activity, passed on when loading the screen resolution.
     */
    private WindowManager activityWindowManager;

    public NxLayoutChangeListener(WindowManager windowManager, String activityName){
        activityWindowManager = windowManager;
        this.activityName = activityName;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // State 2 and above means the SDK has been initialized
        if(NxStateManager.getInstance().getCurrentState()<2){
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return;
        }
        // With touch events off, the whole update is skipped, including storing the new
        // configuration.
        if(!NxDisplayEventInfo.getInstance().isTouchEventOn()){
            NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
            return;
        }

        NxLayoutConfiguration currentLayout = NxDisplayEventInfo.getInstance().getLayoutConfiguration();
        // With no stored configuration, as on the first callback, the values always count as
        // changed.
        if(currentLayout != null){
            if(currentLayout.compareToValues(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)){
                NxLogcat.d("Unchanged layout configuration!");
                return;
            }
        }

        NxLayoutConfiguration newLayout = new NxLayoutConfiguration(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        // Stored before the remaining steps; it becomes the reference that the next callback is
        // compared against.
        NxDisplayEventInfo.getInstance().setLayoutConfiguration(newLayout);
        NxLogcat.i("Change Layout config : " + newLayout.toString());
        NxUserEventWorker.enqueueUserEventLog();
        NxActivityManager.getInstance().putActivityResolution(activityName, newLayout);
        NxDisplayEventInfo.getInstance().loadScreenResolution(activityWindowManager, newLayout);
        NxDisplayEventInfo.getInstance().validateOrientation();
    }
}
