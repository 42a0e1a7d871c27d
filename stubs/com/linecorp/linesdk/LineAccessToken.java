/*
 * Stand-in for the LINE Login SDK (com.linecorp.linesdk, refused by Maven): only the members the
 * project calls, holding the signed-in LINE account of this process.
 */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
