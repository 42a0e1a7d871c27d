// Stand-in for the Kakao game SDK (com.kakaogame, not served): a Kakao profile (the player's own or a friend's).
package com.kakaogame;

import java.util.List;

public class KGKakaoProfile extends KGIdpProfile {
    private final String memberKey;
    private final String nickname;
    boolean allowedMessage = true;
    int remainingInviteCount = 30;

    KGKakaoProfile(String memberKey, String nickname) {
        this.memberKey = memberKey;
        this.nickname = nickname;
    }

    public String getMemberKey() {
        return memberKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return "";
    }

    public String getThumbnailImageUrl() {
        return "";
    }

    public boolean isAllowedMessage() {
        return allowedMessage;
    }

    public int getRemainingInviteCount() {
        return remainingInviteCount;
    }

    public int getRemainingGroupMessageCount() {
        return 0;
    }

    public static class KGKakaoFriendsResponse {
        private final List<KGKakaoProfile> friendList;
        private final int totalCount;

        KGKakaoFriendsResponse(List<KGKakaoProfile> friendList, int totalCount) {
            this.friendList = friendList;
            this.totalCount = totalCount;
        }

        public List<KGKakaoProfile> getFriendList() {
            return friendList;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
