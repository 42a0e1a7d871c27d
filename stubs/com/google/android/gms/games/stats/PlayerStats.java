// Stand-in for Google Play Games Services v2 (not served): player statistics (no purchases, this process's sessions).
package com.google.android.gms.games.stats;

public class PlayerStats {
    private final int sessions;

    public PlayerStats(int sessions) {
        this.sessions = sessions;
    }

    /**
     * Always 0 here, unlike Play Games' measured average.
     */
    public float getAverageSessionLength() {
        return 0f;
    }

    public int getDaysSinceLastPlayed() {
        return 0;
    }

    public int getNumberOfPurchases() {
        return 0;
    }

    public int getNumberOfSessions() {
        return sessions;
    }

    public float getSessionPercentile() {
        return -1f;
    }

    public float getSpendPercentile() {
        return -1f;
    }
}
