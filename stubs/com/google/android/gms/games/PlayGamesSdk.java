// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served): SDK start-up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() { }

    public static void initialize(Context context) {
        PlayGames.state(context.getApplicationContext());
    }
}
