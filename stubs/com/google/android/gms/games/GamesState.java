// Stand-in for Google Play Games Services v2 (not served): what the service would keep for the signed-in player.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class GamesState {
    private final SharedPreferences pref;
    final Map<String, Achievement> achievements = new LinkedHashMap<>();
    final Map<String, Long> bestScores = new LinkedHashMap<>();
    int sessions;

    GamesState(Context context) {
        pref = context.getSharedPreferences("standin.playgames", Context.MODE_PRIVATE);
        sessions = 1;
    }

    boolean isSignedIn() {
        return pref.getString("playerId", null) != null;
    }

    /** Signs the device user in: the player id is made once and kept. */
    Player signIn() {
        if (!isSignedIn()) {
            pref.edit().putString("playerId", "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 20))
                    .putString("name", "Player").apply();
        }
        return currentPlayer();
    }

    Player currentPlayer() {
        if (!isSignedIn()) {
            return null;
        }
        return new Player(pref.getString("playerId", null), pref.getString("name", null));
    }

    Achievement achievement(String id) {
        Achievement a = achievements.get(id);
        if (a == null) {
            a = new Achievement(id);
            achievements.put(id, a);
        }
        return a;
    }
}
