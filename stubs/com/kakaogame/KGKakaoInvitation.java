// Stand-in for the Kakao game SDK (com.kakaogame, not served): invitations. The stand-in account has no invitable
// friends; a message to a known profile spends one of its remaining invites.
package com.kakaogame;

import java.util.ArrayList;
import java.util.Map;

public final class KGKakaoInvitation {
    private KGKakaoInvitation() { }

    public static void loadInvitableFriendProfiles(int eventId, int offset, int limit, KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        KGSession.post(callback, KGResult.success(new KGKakaoProfile.KGKakaoFriendsResponse(new ArrayList<>())));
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
