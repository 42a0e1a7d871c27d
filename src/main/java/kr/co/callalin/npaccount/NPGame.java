package kr.co.callalin.npaccount;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.platform.games.Games;

/**
 *
 * 게임에 필요한 식별자정보를 ToySDK에 설정하는데 사용하는 static 클래스<br>
 *<br>
 * 런타임에 변경 가능한 값이 있어 Manifest방식이 아닌 Runtime 코드에서 설정할 수 있도록 하기 위함<br>
 *
 */
public class NPGame {
    /**
     * Set Channel ID
     *
     * @param channelID Game Channel ID
     */
    public static void setChannelID(@Nullable String channelID){
        // Each setter logs the raw value before passing it on, so nulls show as "[null]" in the
        // log.
        ToyLog.it(NXToyIntegrationTestCode.SetGameIdentifiers, "NPGame.setChannelID : [" + channelID + "]");
        // Null is accepted and forwarded as is; what it means is up to Games.
        Games.getInstance().setChannelID(channelID);
    }

    /**
     * Set Character ID
     *
     * @param characterID Game Character ID
     */
    public static void setCharacterID(@Nullable String characterID) {
        ToyLog.it(NXToyIntegrationTestCode.SetGameIdentifiers, "NPGame.setCharacterID : [" + characterID + "]");
        // Same pattern as setChannelID: log, then forward unchanged.
        Games.getInstance().setCharacterID(characterID);
    }

    /**
     * Set NXCMD Server ID
     *
     * @param nxCommandServerID Game Command Server ID
     */
    public static void setNXCMDServerID(@Nullable String nxCommandServerID){
        ToyLog.it(NXToyIntegrationTestCode.SetGameIdentifiers, "NPGame.setNXCMDServerID : [" + nxCommandServerID + "]");
        Games.getInstance().setNXCMDServerID(nxCommandServerID);
    }

    /**
     * Set World ID
     *
     * @param worldID Game World ID
     */
    public static void setWorldID(@Nullable String worldID) {
        ToyLog.it(NXToyIntegrationTestCode.SetGameIdentifiers, "NPGame.setWorldID : [" + worldID + "]");
        Games.getInstance().setWorldID(worldID);
    }
}
