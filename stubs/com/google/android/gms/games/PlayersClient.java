// Stand-in for Google Play Games Services v2 (not served): players client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GamesState state;

    PlayersClient(GamesState state) {
        this.state = state;
    }

    public Task<Player> getCurrentPlayer() {
        Player player = state.currentPlayer();
        if (player == null) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        return Tasks.forResult(player);
    }
}
