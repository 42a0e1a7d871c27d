/*
 * Plain field model holding a user's identifiers, nickname, image URLs, remaining message and
 * invite counts, access token and message permission; NXPKakaoUserInfoResult uses it as its
 * result.
 */
package kr.co.callalin.npaccount.sns.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPKakaoUserInfo extends NXClassInfo {
    public String guid;
    public String memberKey;
    public long npsn;
    public String playerId;
    public String nickname;
    public String profileImageUrl;
    public String thumbnailImageUrl;
    public int remainingGroupMessageCount;
    public int remainingInviteCount;
    public String accessToken;
    public boolean isAllowedMessage;
}
