// Stand-in for Google Play Games Services v2 (not served): sign-in client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final GamesState state;

    GamesSignInClient(GamesState state) {
        this.state = state;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(state.isSignedIn()));
    }

    /**
     * Signs in at once without showing any sign-in UI, unlike Play Games.
     */
    public Task<AuthenticationResult> signIn() {
        state.signIn();
        return Tasks.forResult(new AuthenticationResult(state.isSignedIn()));
    }
}
