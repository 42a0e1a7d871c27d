// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): an authorization scope.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
