/*
 * Stand-in for the LINE Login SDK (com.linecorp.linesdk, refused by Maven): only the members the
 * project calls, holding the signed-in LINE account of this process.
 */
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
