/*
 * Stand-in for the LINE Login SDK (com.linecorp.linesdk, refused by Maven): only the members the
 * project calls, holding the signed-in LINE account of this process.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    /** A client reading the account that the last sign-in of this channel left signed in. */
    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<?> logout() {
                // Only forgets the account in this process; the SDK's logout also revokes the
                // token with LINE.
                LineLoginApi.signedIn.remove(channelId);
                return LineApiResponse.createAsSuccess(null);
            }

            @Override
            public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
                LineLoginApi.Account account = LineLoginApi.signedIn.get(channelId);
                return account == null ? notSignedIn() : LineApiResponse.createAsSuccess(new LineAccessToken(account.accessToken));
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                LineLoginApi.Account account = LineLoginApi.signedIn.get(channelId);
                return account == null ? notSignedIn() : LineApiResponse.createAsSuccess(account.profile());
            }

            @Override
            public LineApiResponse<?> verifyToken() {
                return LineLoginApi.signedIn.containsKey(channelId) ? LineApiResponse.createAsSuccess(null) : notSignedIn();
            }
        };
    }

    private static <T> LineApiResponse<T> notSignedIn() {
        return LineApiResponse.createAsError(LineApiResponseCode.SERVER_ERROR, new LineApiError("not signed in"));
    }
}
