// Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not served). A plain stand-in of the sign-in
// service: a login grants a new token for the configured client; the profile API answers for the token's account.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Keeps the account and tokens in the app's own preferences and answers every call locally, where
 * the Naver SDK opens its login screen and calls Naver's servers.
 */
public class OAuthLogin {
    private static final String PREF = "standin.naverlogin";
    private static OAuthLogin instance;

    private String clientId;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    private SharedPreferences pref(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * clientSecret and clientName are ignored in this stub; only a non-null clientId lets a later
     * login through.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void setMarketLinkWorking(boolean working) {
    }

    /** The user signs in: a token is issued for the device's account and the handler is told. */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        SharedPreferences pref = pref(activity);
        if (clientId == null) {
            setError(OAuthErrorCode.ERROR_NO_CATAGORIZED, "not initialized");
            handler.sendEmptyMessage(0);
            return;
        }
        String account = pref.getString("account", null);
        if (account == null) {
            account = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        }
        pref.edit().putString("account", account)
                .putString("accessToken", "AAAA" + UUID.randomUUID().toString().replace("-", ""))
                .putString("refreshToken", UUID.randomUUID().toString().replace("-", "")).apply();
        setError(OAuthErrorCode.NONE, "");
        handler.sendEmptyMessage(1);
    }

    public String getAccessToken(Context context) {
        return pref(context).getString("accessToken", null);
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public void logout(Context context) {
        pref(context).edit().remove("accessToken").remove("refreshToken").apply();
    }

    public boolean logoutAndDeleteToken(Context context) {
        boolean had = getAccessToken(context) != null;
        logout(context);
        if (!had) {
            setError(OAuthErrorCode.ERROR_NO_CATAGORIZED, "no token to delete");
        }
        return had;
    }

    /** The profile API: answers for the account the token was issued to. */
    public String requestApi(Context context, String accessToken, String url) {
        // The url is ignored and nothing is sent: the answer is built from the stored account,
        // where the SDK requests the url.
        SharedPreferences pref = pref(context);
        JSONObject answer = new JSONObject();
        try {
            if (accessToken == null || !accessToken.equals(pref.getString("accessToken", null))) {
                answer.put("resultcode", "024").put("message", "Authentication failed");
            } else {
                String account = pref.getString("account", "");
                answer.put("resultcode", "00").put("message", "success")
                        .put("response", new JSONObject().put("id", account).put("email", "user" + account.substring(0, Math.min(6, account.length())) + "@naver.com"));
            }
        } catch (JSONException e) {
            return null;
        }
        return answer.toString();
    }

    public String refreshAccessToken(Context context) {
        SharedPreferences pref = pref(context);
        if (pref.getString("refreshToken", null) == null) {
            setError(OAuthErrorCode.ERROR_NO_CATAGORIZED, "no refresh token");
            return null;
        }
        String token = "AAAA" + UUID.randomUUID().toString().replace("-", "");
        pref.edit().putString("accessToken", token).apply();
        return token;
    }

    private void setError(OAuthErrorCode code, String desc) {
        lastErrorCode = code;
        lastErrorDesc = desc;
    }
}
