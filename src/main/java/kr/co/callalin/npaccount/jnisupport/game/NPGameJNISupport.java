/*
 * Static pass-throughs that hand channel, character, server and world IDs unchanged to the
 * matching NPGame setters, with no null or format checks.
 */
package kr.co.callalin.npaccount.jnisupport.game;

import kr.co.callalin.npaccount.NPGame;

public class NPGameJNISupport {

    public static void setChannelID(String channelID) {
        NPGame.setChannelID(channelID);
    }

    public static void setCharacterID(String characterID) {
        NPGame.setCharacterID(characterID);
    }

    public static void setNXCMDServerID(String serverID) {
        NPGame.setNXCMDServerID(serverID);
    }

    public static void setWorldID(String worldID) {
        NPGame.setWorldID(worldID);
    }
}
