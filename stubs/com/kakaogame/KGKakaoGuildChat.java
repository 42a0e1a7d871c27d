// Stand-in for the Kakao game SDK (com.kakaogame, not served): guild chat screens. The chatting tab opens in the
// KakaoTalk app (refused where no app takes it); the agreement is given when signed in.
package com.kakaogame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class KGKakaoGuildChat {
    private KGKakaoGuildChat() { }

    public static void openKakaoTalkChattingTab(Activity activity, KGResultCallback<Void> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaotalk://chats")));
        } catch (ActivityNotFoundException e) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_KAKAOTALK_USER, "KakaoTalk is not installed"));
            return;
        }
        KGSession.post(callback, KGResult.success(null));
    }

    public static void showGuildChatAgreementView(Activity activity, KGResultCallback<Boolean> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        KGSession.post(callback, KGResult.success(true));
    }
}
