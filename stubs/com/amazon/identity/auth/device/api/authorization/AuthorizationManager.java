// Stand-in for Login with Amazon (com.amazon.identity.auth, not served). A plain stand-in of the sign-in service:
// an interactive authorization grants a token for the requested scopes (delivered through the request context when
// the app comes back), getToken answers the granted token for the same scopes, signOut drops it.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class AuthorizationManager {
    private AuthorizationManager() { }

    static SharedPreferences pref(Context context) {
        return context.getApplicationContext().getSharedPreferences("standin.amazon", Context.MODE_PRIVATE);
    }

    static String scopeKey(List<Scope> scopes) {
        List<String> names = new ArrayList<>();
        for (Scope scope : scopes) {
            names.add(scope.getName());
        }
        Collections.sort(names);
        return "token:" + String.join(" ", names);
    }

    /**
     * This stub grants a random token at once, with no page, user step or network call; the
     * library opens the sign-in page.
     */
    public static void authorize(AuthorizeRequest request) {
        if (request.scopes.isEmpty()) {
            throw new IllegalArgumentException("No scopes were requested");
        }
        SharedPreferences pref = pref(request.requestContext.getContext());
        String token = "Atza|" + UUID.randomUUID().toString().replace("-", "");
        pref.edit().putString(scopeKey(request.scopes), token)
                .putString("userId", pref.getString("userId", "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase()))
                .apply();
        request.requestContext.complete(new AuthorizeResult(token));
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        List<Scope> list = new ArrayList<>();
        Collections.addAll(list, scopes);
        listener.onSuccess(new AuthorizeResult(pref(context).getString(scopeKey(list), null)));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        SharedPreferences pref = pref(context);
        SharedPreferences.Editor editor = pref.edit();
        for (String key : pref.getAll().keySet()) {
            if (key.startsWith("token:")) {
                editor.remove(key);
            }
        }
        editor.apply();
        listener.onSuccess(null);
    }
}
