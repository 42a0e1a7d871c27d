package com.callalin.nexonanalyticssdk.core;

import android.os.SystemClock;

/**
 * Derives wall-clock timestamps from the monotonic elapsedRealtime, so that later changes to the
 * system clock do not shift them. It also keeps a server time offset and foreground/background
 * uptime marks. The static initializer captures the boot reference once, when the class loads, and
 * every timestamp is computed from it.
 */
public enum NxTimeManager {
    INSTANCE;

    // Time Diff Information
    private static long bootTimestamp;
    /**
     * bootTimestamp is the wall-clock time at load minus the time elapsed since boot;
     * bootUpTimestamp is elapsedRealtime at load.
     */
    private static long bootUpTimestamp;
    private long timeDiff;
    private boolean timeSync;

    // System Uptime Information
    private long foregroundEnterUpTime;
    private long foregroundLeaveUpTime;
    private long backgroundStayTime;

    // Cycle Information
    public static final long USER_EVENT_PERIOD_MS = 10000; // 10 sec
    public static final long SUMMARY_PERIOD_MS = 180000; // 3 min
    public static final long SENSOR_EVENT_PERIOD_MS = 300000; // 5 min
    public static final long INFO_USER_START_MS = 5000; // 5 sec
    public static final long INFO_USER_PERIOD_MS = 300000; // 5 min
    public static final long SYSTEM_SNAPSHOT_PERIOD_MS = 600000; // 10 min
    public static final long SENSOR_COLLECTION_PERIOD_MS = 300000; // 5 min
    public static final long TIME_SYNC_RECALL_PERIOD_MS = 3600000; // 1 hour
    public static final long CONFIG_PERIOD_MS = 86400000; // 24 hour

    static {
        loadBootTime();
        loadBootUpTime();
    }

    private NxTimeManager() {
    }

    public static NxTimeManager getInstance() {
        return INSTANCE;
    }

    private static void loadBootTime() {
        bootTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    private static void loadBootUpTime() {
        bootUpTimestamp = SystemClock.elapsedRealtime();
    }

    public long getBackgroundStayTime() {
        // Recomputed only once a leave time is recorded; otherwise the last stored value is
        // returned. For example, enter at 50000 and leave at 20000 gives 30000.
        if (foregroundLeaveUpTime != 0) this.backgroundStayTime = foregroundEnterUpTime - foregroundLeaveUpTime;
        return backgroundStayTime;
    }

    public long getCurrentTimestamp() {
        // For example, if currentTimeMillis was 1000000 and elapsed time was 400 at load,
        // bootTimestamp is 999600. When elapsed time later reads 1400, this returns 1001000.
        return bootTimestamp + SystemClock.elapsedRealtime();
    }

    // uptime
    public long getCurrentUpTimestamp() {
        // Milliseconds since this class was loaded, not since boot.
        return SystemClock.elapsedRealtime() - bootUpTimestamp;
    }

    public long getFixedCurrentTime() {
        // Adds the offset stored by setTimeDiff, which is 0 until it is set.
        return getCurrentTimestamp() + getTimeDiff();
    }

    public long getForegroundEnterUpTime() {
        return foregroundEnterUpTime;
    }

    public long getForegroundLeaveUpTime() {
        return foregroundLeaveUpTime;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public boolean isTimeSync() {
        return timeSync;
    }

    public void setBackgroundStayTime(long backgroundStayTime) {
        this.backgroundStayTime = backgroundStayTime;
    }

    public void setForegroundEnterUpTime(long foregroundEnterUpTime) {
        this.foregroundEnterUpTime = foregroundEnterUpTime;
    }

    public void setForegroundLeaveUpTime(long foregroundLeaveUpTime) {
        this.foregroundLeaveUpTime = foregroundLeaveUpTime;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public void setTimeSync(boolean timeSync) {
        this.timeSync = timeSync;
    }
}
