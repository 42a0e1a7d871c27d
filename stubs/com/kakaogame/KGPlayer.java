// Stand-in for the Kakao game SDK (com.kakaogame, not served): a player of the game. The stand-in account's KakaoTalk
// friends who play the game are its friend players (the example names them, standInFriendPlayers; none by default).
package com.kakaogame;

import java.util.ArrayList;
import java.util.List;

public class KGPlayer {
    private static final List<KGPlayer> friendPlayers = new ArrayList<>();

    private final String playerId;
    private final KGIdpProfile idpProfile;

    KGPlayer(String playerId, KGIdpProfile idpProfile) {
        this.playerId = playerId;
        this.idpProfile = idpProfile;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }

    /** The stand-in account's KakaoTalk friends who play the game (each nickname one friend); returns their player ids. */
    public static List<String> standInFriendPlayers(String... nicknames) {
        friendPlayers.clear();
        List<String> playerIds = new ArrayList<>();
        for (String nickname : nicknames) {
            String name = nickname.trim();
            friendPlayers.add(new KGPlayer("player-" + name.toLowerCase(), new KGKakaoProfile("friend-" + name.toLowerCase(), name)));
            playerIds.add("player-" + name.toLowerCase());
        }
        return playerIds;
    }

    public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        KGSession.post(callback, KGResult.success(new ArrayList<>(friendPlayers)));
    }
}
