/*
 * Unchecked exception for store errors, built from a message, a format string with arguments, a
 * cause, or a message and a cause.
 */
package com.callalin.platform.store;

import androidx.annotation.NonNull;

/**
 * Informs users of Nexon Store errors.
 */
public class NexonStoreException extends RuntimeException {
    static final long serialVersionUID = 1L;


    public NexonStoreException() {
        super();
    }

    @NonNull
    @Override
    public String toString() {
        // Returns only the message, without the class name that Throwable's default toString adds.
        return this.getMessage();
    }

    public NexonStoreException(String message) {
        super(message);
    }

    public NexonStoreException(String message, Object ... args) {
        // Formats with String.format; ("code %d", 5) yields "code 5".
        this(String.format(message, args));
    }

    public NexonStoreException(Throwable ex) {
        super(ex);
    }

    public NexonStoreException(String message, Throwable ex) {
        super(message, ex);
    }
}
