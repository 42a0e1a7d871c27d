// Stand-in for the Kakao game SDK (com.kakaogame, not served): the signed-in player.
package com.kakaogame;

public class KGLocalPlayer extends KGPlayer {
    static KGLocalPlayer current;

    private final String memberKey;

    KGLocalPlayer(String playerId, String memberKey, KGIdpProfile profile) {
        super(playerId, profile);
        this.memberKey = memberKey;
    }

    public static KGLocalPlayer getCurrentPlayer() {
        return current;
    }

    public String getMemberKey() {
        return memberKey;
    }
}
