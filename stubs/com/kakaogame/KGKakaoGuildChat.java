// Stand-in for the Kakao game SDK (com.kakaogame, not served): guild chat screens. With no KakaoTalk app here the
// chatting tab cannot open; the agreement is given when signed in.
package com.kakaogame;

import android.app.Activity;

public final class KGKakaoGuildChat {
    private KGKakaoGuildChat() { }

    public static void openKakaoTalkChattingTab(Activity activity, KGResultCallback<Void> callback) {
        KGSession.post(callback, KGResult.error(KGResult.NOT_KAKAOTALK_USER, "KakaoTalk is not installed"));
    }

    public static void showGuildChatAgreementView(Activity activity, KGResultCallback<Boolean> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        KGSession.post(callback, KGResult.success(true));
    }
}
