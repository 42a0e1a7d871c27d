/*
 * Shared HTTP header names and the JSON content-type value for requests to the toy servers. The
 * Boara request uses the Accept, API key and authorization keys, and pairs Accept with the JSON
 * value.
 */
package com.callalin.core.requestpostman.request;

public class NXPToyServerRequestConstants {
    public static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";
    public static final String ACCEPT_HEADER_KEY = "Accept";

    public static final String X_TOY_OS_HEADER_KEY = "x-toy-os";
    public static final String X_TOY_LOCALE_HEADER_KEY = "x-toy-locale";
    public static final String X_TOY_COUNTRY_HEADER_KEY = "x-toy-country";
    public static final String X_TOY_LANGUAGE_HEADER_KEY = "x-toy-language";
    public static final String X_TOY_NPTOKEN_HEADER_KEY = "x-toy-nptoken";
    public static final String X_TOY_NPSN_HEADER_KEY = "x-toy-npsn";
    public static final String X_TOY_NPACODE_HEADER_KEY = "x-toy-npacode";
    public static final String X_TOY_CLIENT_ID_HEADER_KET = "x-toy-client-id";
    /**
     * The Boara request sends this key with the value "Toy " followed by the session token.
     */
    public static final String AUTHORIZATION = "authorization";
    public static final String X_INFACE_API_KEY = "x-inface-api-key";
    public static final String CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON = "application/json";
}
