package com.callalin.core.requestpostman.constants;

/**
 * The HTTP method of a request; getValue is Volley's Request.Method number for it.
 */
public enum NXToyRequestMethod {
    /**
     * These numbers must equal Volley's Request.Method GET, POST, PUT and DELETE.
     */
    GET(0),
    POST(1),
    PUT(2),
    DELETE(3);

    private final int value;

    NXToyRequestMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
