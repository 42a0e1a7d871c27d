// Stand-in for Google Play Games Services v2 (not served): player statistics client.
package com.google.android.gms.games;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayerStatsClient {
    private final GamesState state;

    PlayerStatsClient(GamesState state) {
        this.state = state;
    }

    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        if (!state.isSignedIn()) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        // The data is marked stale whenever forceReload is false; Play Games sets staleness from
        // its own cache.
        return Tasks.forResult(new AnnotatedData<>(new PlayerStats(state.sessions), !forceReload));
    }
}
