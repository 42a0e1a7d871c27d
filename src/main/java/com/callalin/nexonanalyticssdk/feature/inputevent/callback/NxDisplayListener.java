/*
 * Listens for display changes: added and removed displays are only logged, while a changed display
 * enqueues a user event log and then reloads the orientation from the SDK's stored context.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent.callback;

import android.hardware.display.DisplayManager;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxDisplayListener implements DisplayManager.DisplayListener {
    @Override
    public void onDisplayAdded(int displayId) {
        NxLogcat.d("onDisplayAdded!");
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // displayId is ignored, so a change on any display triggers both steps.
        NxUserEventWorker.enqueueUserEventLog();
        NxDisplayEventInfo.getInstance().loadOrientation(NxContextManager.getInstance().getContext());
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        NxLogcat.d("onDisplayRemoved!");
    }
}
