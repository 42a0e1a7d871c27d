// Stand-in for Google Play Games Services v2 (play-services-games-v2, not served): the client entry points.
// One in-process games state per application: the signed-in player, achievements and leaderboard scores.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

public final class PlayGames {
    private static GamesState state;
    private static Context application;

    private PlayGames() { }

    static synchronized GamesState state(Context context) {
        if (state == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            state = new GamesState(application);
        }
        return state;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(state(activity));
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(state(activity));
    }

    public static PlayerStatsClient getPlayerStatsClient(Activity activity) {
        return new PlayerStatsClient(state(activity));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(state(activity));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(state(activity));
    }
}
