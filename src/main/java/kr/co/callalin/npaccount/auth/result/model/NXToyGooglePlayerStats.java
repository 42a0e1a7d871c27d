package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Google Play Games player stats, as the game provider writes them to JSON.
 */
public class NXToyGooglePlayerStats extends NXClassInfo {
    /**
     * The averages and percentiles are floats so they keep fractions. The counts are ints.
     */
    public float averageSessionLength;
    public int daysSinceLastPlayed;
    public int numberOfPurchases;
    public int numberOfSessions;
    public float sessionPercentile;
    public float spendPercentile;
}
