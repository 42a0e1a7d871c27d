package com.callalin.nexonanalyticssdk.exception;

/**
 * A failed database operation, wrapping the exception the SQLite layer threw.
 */
public class NxDatabaseException extends Exception {

    /**
     * Keeps the original exception as the cause, so its stack trace survives.
     */
    public NxDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
