// Stand-in for Google Play Games Services v2 (not served): leaderboards client keeping the player's best score per board.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final GamesState state;

    LeaderboardsClient(GamesState state) {
        this.state = state;
    }

    /**
     * Keeps only the higher score per board, in memory; Play Games also supports boards where a
     * lower score is better.
     */
    public void submitScore(String leaderboardId, long score) {
        Long best = state.bestScores.get(leaderboardId);
        if (best == null || score > best) {
            state.bestScores.put(leaderboardId, score);
        }
    }

    public Task<Long> submitScoreImmediate(String leaderboardId, long score) {
        if (!state.isSignedIn()) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        submitScore(leaderboardId, score);
        return Tasks.forResult(state.bestScores.get(leaderboardId));
    }

    /**
     * The span and leaderboardCollection arguments are ignored here; Play Games loads the score
     * for that time span and collection.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        Long best = state.bestScores.get(leaderboardId);
        LeaderboardScore score = best == null ? null : new LeaderboardScore(best, state.currentPlayer());
        return Tasks.forResult(new AnnotatedData<>(score, false));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
