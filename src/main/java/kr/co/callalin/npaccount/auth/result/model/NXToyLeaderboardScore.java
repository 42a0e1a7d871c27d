package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The player's score on a Google Play Games leaderboard, as the game provider writes it to JSON.
 */
public class NXToyLeaderboardScore extends NXClassInfo {
    public String displayRank;
    public String displayScore;
    /**
     * The numeric rank, score and timestamp are longs, held alongside the display strings.
     */
    public long rank;
    public long rawScore;
    public String scoreHolderDisplayName;
    public String scoreHolderHiResImageUrl;
    public String scoreHolderIconImageUrl;
    public String scoreTag;
    public long timestampMillis;
}
