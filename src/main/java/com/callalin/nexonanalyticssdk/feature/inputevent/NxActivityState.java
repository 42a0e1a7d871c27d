/*
 * Activity lifecycle stages numbered 1 to 6 in lifecycle order; NxActivityManager compares the
 * numbers, treating 4 and above as paused or stopped.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

public enum NxActivityState {

    VALUE_ACTIVITY_STATE_CREATED(1),
    VALUE_ACTIVITY_STATE_STARTED(2),
    VALUE_ACTIVITY_STATE_RESUMED(3),
    VALUE_ACTIVITY_STATE_PAUSED(4),
    VALUE_ACTIVITY_STATE_STOPPED(5),
    VALUE_ACTIVITY_STATE_DESTROYED(6);

    private final int value;


    NxActivityState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
