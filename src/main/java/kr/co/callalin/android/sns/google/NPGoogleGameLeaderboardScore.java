package kr.co.callalin.android.sns.google;

/**
 * The current player's leaderboard score as handed to the game in JSON (KEY_PLAYER_SCORE).
 */
public class NPGoogleGameLeaderboardScore {
    public String displayRank;
    public String displayScore;
    public long rank;
    public long rawScore;
    public String scoreHolderDisplayName;
    public String scoreHolderHiResImageUrl;
    public String scoreHolderIconImageUrl;
    public String scoreTag;
    public long timestampMillis;
}
