package kr.co.callalin.npaccount.eve;

import androidx.annotation.NonNull;

/**
 * EVE 커맨드 요청 정보
 *
 * <p>EVE 컨텐츠에서 요청하는 함수들의 세부 정보
 */
public class NXPEveCommandInfo {

    private String gameServerID;
    private String gameUserID;
    private String gameCharacterID;

    /**
     * 게임 서버 정보 지정
     *
     * @param gameServerID 게임 서버 ID
     * @param gameUserID   게임 사용자 ID
     * @param gameCharacterID 게임 캐릭터 ID
     */
    @Deprecated
    public NXPEveCommandInfo(@NonNull String gameServerID, @NonNull String gameUserID, @NonNull String gameCharacterID) {

        this.gameServerID = gameServerID;
        this.gameUserID = gameUserID;
        this.gameCharacterID = gameCharacterID;
    }

    @NonNull
    public String getGameCharacterID() {
        return gameCharacterID;
    }

    @NonNull
    public String getGameServerID() {
        return gameServerID;
    }

    @NonNull
    public String getGameUserID() {
        return gameUserID;
    }

    @NonNull
    @Override
    public String toString() {
        // All three IDs are printed in plain text, unlike NXPEveInfo, which hides its JSON
        // payloads.
        return "NXPEveCommandInfo { gameServerID:" + gameServerID + ", gameUserID:" + gameUserID +",gameCharacterID:" + gameCharacterID + " }";
    }
}
