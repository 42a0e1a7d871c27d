/*
 * Stand-in for the LINE Login SDK (com.linecorp.linesdk, refused by Maven): only the members the
 * project calls, holding the signed-in LINE account of this process.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in: getLoginIntent names the channel; the LINE app (the host, or a test) answers it
 * with a result Intent holding EXTRA_CHANNEL_ID, EXTRA_USER_ID, EXTRA_DISPLAY_NAME, EXTRA_EMAIL and
 * EXTRA_ACCESS_TOKEN, or EXTRA_RESPONSE_CODE (a LineApiResponseCode name) when it failed.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_RESPONSE_CODE = "responseCode";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";

    /** The account each channel signed in, read by LineApiClient. */
    public static final Map<String, Account> signedIn = new ConcurrentHashMap<>();

    public static final class Account {
        public final String userId;
        public final String displayName;
        public final String accessToken;

        Account(String userId, String displayName, String accessToken) {
            this.userId = userId;
            this.displayName = displayName;
            this.accessToken = accessToken;
        }

        public LineProfile profile() {
            return new LineProfile(userId, displayName, (Uri) null);
        }
    }

    /**
     * The context and params are ignored here; the SDK's intent starts its own sign-in screen with
     * the requested scopes.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return failed(LineApiResponseCode.INTERNAL_ERROR, "no result");
        }
        String code = intent.getStringExtra(EXTRA_RESPONSE_CODE);
        if (code != null && !LineApiResponseCode.SUCCESS.name().equals(code)) {
            return failed(LineApiResponseCode.valueOf(code), "sign-in did not succeed");
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (userId == null || token == null) {
            return failed(LineApiResponseCode.INTERNAL_ERROR, "result without account");
        }
        Account account = new Account(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME), token);
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId != null) {
            signedIn.put(channelId, account);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)),
                account.profile(), new LineIdToken(intent.getStringExtra(EXTRA_EMAIL)), null);
    }

    private static LineLoginResult failed(LineApiResponseCode code, String message) {
        return new LineLoginResult(code, null, null, null, new LineApiError(message));
    }
}
