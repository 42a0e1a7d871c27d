// Stand-in for the Kakao game SDK (com.kakaogame, not served): the session. A plain stand-in of the sign-in service:
// started once, a Kakao login makes a local player with a new access token, logout ends it; the login is kept for
// the app (an app started anew, with data of its own, finds none). Results are posted to the main thread as the SDK does.
package com.kakaogame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class KGSession {
    static boolean started;
    static String accessToken;
    private static android.app.Application application;

    private KGSession() { }

    static <T> void post(KGResultCallback<T> callback, KGResult<T> result) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    public static void start(Activity activity, KGResultCallback<Void> callback) {
        if (application != activity.getApplication()) { // the login is kept with the app's data: another app's start finds none
            application = activity.getApplication();
            logout();
        }
        started = true;
        post(callback, KGResult.success(null));
    }

    public static boolean isLoggedIn() {
        return accessToken != null && KGLocalPlayer.current != null;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    static KGResult<Void> login() {
        if (!started) {
            return KGResult.error(3002, "SDK is not started");
        }
        if (KGLocalPlayer.current == null) {
            long id = Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000000L);
            KGLocalPlayer.current = new KGLocalPlayer(String.valueOf(id), String.valueOf(id + 1), new KGKakaoProfile(String.valueOf(id + 1), "KakaoUser"));
        }
        accessToken = UUID.randomUUID().toString().replace("-", "");
        return KGResult.success(null);
    }

    static void logout() {
        accessToken = null;
        KGLocalPlayer.current = null;
    }
}
