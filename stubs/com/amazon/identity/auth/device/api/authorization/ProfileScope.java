// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): the profile scope (b() as the callers name it).
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope {
    private ProfileScope() { }

    public static Scope b() {
        return ScopeFactory.scopeNamed("profile");
    }
}
