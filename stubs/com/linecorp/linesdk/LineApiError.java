/*
 * Stand-in for the LINE Login SDK (com.linecorp.linesdk, refused by Maven): only the members the
 * project calls, holding the signed-in LINE account of this process.
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
