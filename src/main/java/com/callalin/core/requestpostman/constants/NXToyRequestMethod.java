package com.callalin.core.requestpostman.constants;

/**
 * The HTTP method of a request.
 */
public enum NXToyRequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
