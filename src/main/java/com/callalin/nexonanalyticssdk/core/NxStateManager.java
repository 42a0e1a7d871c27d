package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

/**
 * Holds the SDK lifecycle state and whether the host activity is visible, in an enum singleton. It
 * starts shut down and visible. The state codes are ordered ints, and isValidModule treats any
 * state at or above STATE_BE_READY as usable.
 */
public enum NxStateManager {
    INSTANCE;
    public static final String VALUE_BACKGROUND = "background";
    public static final String VALUE_FOREGROUND = "foreground";

    private int currentState;
    private boolean activityVisible;

    // STATE information
    public static final int STATE_NXA_SHUT_DOWN = -1;
    public static final int STATE_GETTING_READY = 1;
    public static final int STATE_BE_READY = 2;
    public static final int STATE_STOP = 3;
    public static final int STATE_RUNNING = 4;

    private NxStateManager() {
        activityVisible = true;
        currentState = STATE_NXA_SHUT_DOWN;
    }

    public static NxStateManager getInstance() {
        return INSTANCE;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Returns null for any value outside the five constants.
     */
    public String getCurrentStateToString() {
        String currentStateString = null;
        switch (currentState) {
            case STATE_NXA_SHUT_DOWN:
                currentStateString = "STATE_NEXON_ANALYTICS_SHUT_DOWN";
                break;
            case STATE_GETTING_READY:
                currentStateString = "STATE_GETTING_READY";
                break;
            case STATE_BE_READY:
                currentStateString = "STATE_BE_READY";
                break;
            case STATE_STOP:
                currentStateString = "STATE_STOP";
                break;
            case STATE_RUNNING:
                currentStateString = "STATE_RUNNING";
                break;
        }
        return currentStateString;
    }

    public boolean isActivityVisible() {return activityVisible;}

    /**
     * For example, state 1 logs an error and returns false, while state 3 (stopped) returns true.
     */
    public boolean isValidModule() {
        boolean available = true;
        if (getCurrentState() < NxStateManager.STATE_BE_READY) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialized!");
            available = false;
        }
        return available;
    }

    public void setActivityVisible(boolean activityVisible) {
        this.activityVisible = activityVisible;
    }

    public void setCurrentState(final int state) {
        currentState = state;
        NxLogcat.d("Setting State " + getCurrentStateToString());
    }

    /**
     * Maps the visibility flag to "foreground" or "background".
     */
    public String getActivityVisibleString() {
        String result = VALUE_FOREGROUND;

        if (activityVisible == false) result = VALUE_BACKGROUND;

        return result;
    }
}
