// Stand-in for Google Play Games Services v2 (not served): an achievement; incremental when steps are used.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    /**
     * Every achievement has 100 steps here; in Play Games the total is set per achievement.
     */
    private static final int TOTAL_STEPS = 100;

    private final String id;
    private int type = TYPE_STANDARD;
    private int state = STATE_REVEALED;
    private int currentSteps;

    public Achievement(String id) {
        this.id = id;
    }

    /** Returns true when this call unlocked it. */
    public boolean increment(int steps) {
        return setSteps(currentSteps + steps);
    }

    public boolean setSteps(int steps) {
        type = TYPE_INCREMENTAL;
        boolean wasUnlocked = state == STATE_UNLOCKED;
        currentSteps = Math.max(currentSteps, Math.min(steps, TOTAL_STEPS));
        if (currentSteps >= TOTAL_STEPS) {
            state = STATE_UNLOCKED;
        }
        return !wasUnlocked && state == STATE_UNLOCKED;
    }

    public void unlock() {
        state = STATE_UNLOCKED;
    }

    public String getAchievementId() {
        return id;
    }

    /**
     * Returns the id, not a display name as in Play Games.
     */
    public String getName() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return TOTAL_STEPS;
    }
}
