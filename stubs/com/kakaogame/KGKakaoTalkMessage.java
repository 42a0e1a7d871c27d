// Stand-in for the Kakao game SDK (com.kakaogame, not served): the message setting of the signed-in player, toggled
// by its settings view.
package com.kakaogame;

import android.app.Activity;

public final class KGKakaoTalkMessage {
    private KGKakaoTalkMessage() { }

    public static void showAllowMessageSettingView(Activity activity, KGResultCallback<Boolean> callback) {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        if (!KGSession.isLoggedIn() || player == null) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        KGKakaoProfile profile = (KGKakaoProfile) player.getIdpProfile();
        profile.allowedMessage = !profile.allowedMessage;
        KGSession.post(callback, KGResult.success(profile.allowedMessage));
    }
}
