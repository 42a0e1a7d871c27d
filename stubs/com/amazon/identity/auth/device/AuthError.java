// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): an authorization error.
package com.amazon.identity.auth.device;

/**
 * An exception carrying an ERROR_TYPE category, which toString prints before the message.
 */
public class AuthError extends Exception {
    public enum ERROR_TYPE {
        ERROR_UNKNOWN,
        ERROR_BAD_PARAM,
        ERROR_ACCESS_DENIED,
        ERROR_INVALID_TOKEN
    }

    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_TYPE type) {
        this(message, null, type);
    }

    public AuthError(String message, Throwable cause, ERROR_TYPE type) {
        super(message, cause);
        this.type = type;
    }

    public ERROR_TYPE getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AuthError cat= " + type + " msg=" + getMessage();
    }
}
