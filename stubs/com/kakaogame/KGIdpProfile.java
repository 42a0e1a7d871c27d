// Stand-in for the Kakao game SDK (com.kakaogame, not served): the identity provider's profile of a player.
package com.kakaogame;

public class KGIdpProfile {
    public static void refreshLocalIdpProfile(KGResultCallback<Void> callback) {
        if (!KGSession.isLoggedIn()) {
            KGSession.post(callback, KGResult.error(KGResult.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        KGSession.post(callback, KGResult.success(null));
    }
}
