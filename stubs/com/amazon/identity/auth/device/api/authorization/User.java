// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): the signed-in user's profile
// (d() id, f() name, c() e-mail, as the callers name them).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class User {
    private final String userId;

    User(String userId) {
        this.userId = userId;
    }

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        SharedPreferences pref = AuthorizationManager.pref(context);
        boolean signedIn = false;
        for (String key : pref.getAll().keySet()) {
            signedIn |= key.startsWith("token:");
        }
        if (!signedIn) {
            listener.onError(new AuthError("No user is signed in", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED));
            return;
        }
        listener.onSuccess(new User(pref.getString("userId", null)));
    }

    public String d() {
        return userId;
    }

    /**
     * The name is fixed and c() gives null here; the library returns the fetched profile's values.
     */
    public String f() {
        return "Amazon User";
    }

    public String c() {
        return null;
    }
}
