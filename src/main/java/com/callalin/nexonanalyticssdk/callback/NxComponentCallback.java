/*
 * Reacts to configuration changes once the SDK state level is at least 2: it reloads display info
 * from the application context and the new configuration, then enqueues a user-event log.
 * Low-memory events are ignored.
 */
package com.callalin.nexonanalyticssdk.callback;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxComponentCallback implements ComponentCallbacks {

    private Application application;

    public NxComponentCallback(Application app) {
        this.application = app;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        NxLogcat.i("Configuration Changed!!");
        NxLogcat.i("On configurationChanged, thread : "+Thread.currentThread().getName());

        // Below level 2 the change is dropped and not replayed later.
        if(NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return;
        }

        // The activity argument is null here, so display info is taken from the application
        // context and newConfig instead of from an activity.
        NxUserEventWorker.loadDisplayMetaInfo(null, application.getApplicationContext(), newConfig);
        NxUserEventWorker.enqueueUserEventLog();
    }

    @Override
    public void onLowMemory() {

    }
}
