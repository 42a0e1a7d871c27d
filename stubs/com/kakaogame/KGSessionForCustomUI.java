// Stand-in for the Kakao game SDK (com.kakaogame, not served): login and logout for a game's own login screen.
package com.kakaogame;

import android.app.Activity;

public final class KGSessionForCustomUI {
    private KGSessionForCustomUI() { }

    public static void loginKakao(Activity activity, KGKakaoAuthType authType, KGResultCallback<Void> callback) {
        KGSession.post(callback, KGSession.login());
    }

    public static void logout(Activity activity, KGResultCallback<Void> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        KGSession.logout();
        KGSession.post(callback, KGResult.success(null));
    }
}
