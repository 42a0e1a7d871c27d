// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): a granted authorization (a() gives its
// access token, as the callers name it).
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String accessToken;

    public AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String a() {
        return accessToken;
    }
}
