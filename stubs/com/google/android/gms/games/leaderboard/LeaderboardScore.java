// Stand-in for Google Play Games Services v2 (not served): the player's score on a board (only player, so rank 1).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rawScore;
    private final Player holder;
    private final long timestamp = System.currentTimeMillis();

    public LeaderboardScore(long rawScore, Player holder) {
        this.rawScore = rawScore;
        this.holder = holder;
    }

    public String getDisplayRank() {
        return String.valueOf(getRank());
    }

    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    /**
     * Always rank 1 here; Play Games ranks the score among all players on the board.
     */
    public long getRank() {
        return 1;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreHolderDisplayName() {
        return holder == null ? null : holder.getDisplayName();
    }

    public String getScoreTag() {
        return null;
    }

    public long getTimestampMillis() {
        return timestamp;
    }

    public Player getScoreHolder() {
        return holder;
    }
}
