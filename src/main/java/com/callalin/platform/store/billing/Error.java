package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;

import com.callalin.platform.store.NexonStore;

/**
 * The error a billing call or an order reports: a code (a {@link Constants.ErrorCode} value, a
 * server or vendor code), a message and a description. The same value as the store's
 * {@link NexonStore.Error}, with the getters and factories the billing code uses.
 */
public class Error extends NexonStore.Error {

    /**
     * The code is not checked: it may be a billing, server or vendor code.
     */
    public Error(int code, String message, String description) {
        super(code, message, description);
    }

    /**
     * An error for a billing error code; its message is the code's message, which is also used as
     * the description.
     */
    @NonNull
    public static Error createError(@NonNull Constants.ErrorCode errorCode) {
        // The code has no separate description, so the message is used for both.
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    @NonNull
    public static Error createError(int code, String message, String description) {
        // No checks: message and description may be null.
        return new Error(code, message, description);
    }

    /**
     * A copy of another error, so that a transaction does not share the vendor's error object.
     */
    @NonNull
    public static Error createError(@NonNull Error error) {
        // Only the Error object is new; the code, message and description are the same values.
        return new Error(error.code, error.message, error.description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }
}
