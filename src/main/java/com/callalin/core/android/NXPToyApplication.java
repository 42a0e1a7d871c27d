package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

/**
 * The Application that the game's manifest names (android:name); it hands the application's
 * start to NXPApplicationManager, which sets up the config, preferences and session.
 */
public class NXPToyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before any ContentProvider or onCreate. super.attachBaseContext goes first so
        // this Application has a context to hand over.
        NXPApplicationManager.getInstance().onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NXPApplicationManager.getInstance().onCreate(this);
    }
}
