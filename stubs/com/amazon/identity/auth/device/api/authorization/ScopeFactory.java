// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): scopes by name.
package com.amazon.identity.auth.device.api.authorization;

public final class ScopeFactory {
    private ScopeFactory() { }

    public static Scope scopeNamed(final String name) {
        return () -> name;
    }
}
