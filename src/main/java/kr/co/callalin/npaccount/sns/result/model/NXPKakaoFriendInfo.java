package kr.co.callalin.npaccount.sns.result.model;

import java.util.List;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/**
 * A Kakao friend: the shared user fields plus the friend's game meta info, when the friend plays
 * this game.
 */
public class NXPKakaoFriendInfo extends NXPKakaoUserInfo {
    /**
     * Not initialized here, so it stays null unless filled in.
     */
    public List<NXPGameMetaInfo> metaList;
}
