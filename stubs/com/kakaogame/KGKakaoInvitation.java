// Stand-in for the Kakao game SDK (com.kakaogame, not served): invitations. The player's KakaoTalk friends who do not
// play yet are the invitable ones (the example names them, standInFriends); a page is read from offset and limit; a
// message to a known profile spends one of its remaining invites.
package com.kakaogame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class KGKakaoInvitation {
    private static final List<KGKakaoProfile> friends = new ArrayList<>();

    private KGKakaoInvitation() { }

    /** The stand-in account's KakaoTalk friends who do not play the game (each nickname one friend). */
    public static void standInFriends(String... nicknames) {
        friends.clear();
        for (String nickname : nicknames) {
            friends.add(new KGKakaoProfile("friend-" + nickname.trim().toLowerCase(), nickname.trim()));
        }
    }

    public static void loadInvitableFriendProfiles(int eventId, int offset, int limit, KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        List<KGKakaoProfile> page = new ArrayList<>(friends.subList(Math.min(offset, friends.size()), Math.min(offset + limit, friends.size())));
        KGSession.post(callback, KGResult.success(new KGKakaoProfile.KGKakaoFriendsResponse(page, friends.size())));
    }

    public static void sendInviteMessage(int eventId, KGKakaoProfile friend, String templateId, Map<String, String> args, KGResultCallback<Boolean> callback) {
        if (!friend.isAllowedMessage()) {
            KGSession.post(callback, KGResult.error(7101, "message blocked"));
            return;
        }
        if (friend.remainingInviteCount <= 0) {
            KGSession.post(callback, KGResult.error(7001, "monthly limit"));
            return;
        }
        friend.remainingInviteCount--;
        KGSession.post(callback, KGResult.success(true));
    }
}
