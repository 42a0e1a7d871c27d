/*
 * Stand-in for the LINE Login SDK (com.linecorp.linesdk, refused by Maven): only the members the
 * project calls, holding the signed-in LINE account of this process.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;

public interface LineApiClient {
    com.linecorp.linesdk.LineApiResponse<?> logout();

    com.linecorp.linesdk.LineApiResponse<LineAccessToken> getCurrentAccessToken();

    com.linecorp.linesdk.LineApiResponse<LineProfile> getProfile();

    com.linecorp.linesdk.LineApiResponse<?> verifyToken();
}
