/*
 * Parses one JSON reply into a status plus either an error or the reply's id, API version and
 * whole JSON, never both. Every field read falls back to a default instead of throwing, so a
 * malformed reply yields zeros, empty strings or null. Example: {"status":500,"error":{"code":7}}
 * gives status 500, getJson() null, and an error with code 7, type and message "", isTransient
 * false.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class ApiResponse {

    /**
     * A missing error object leaves code at 0, type and message null, and isTransient false.
     */
    static class ResponseError {
        private int code;
        private String type;
        private String message;
        private boolean isTransient;

        ResponseError(JSONObject error) {
            if (error != null) {
                // A code that cannot be read as an int, such as "x", is printed and read as 0.
                code = getIntOr(error, "code", 0);
                // getString gives "" for a missing key, so type and message are null only when the
                // whole error object is null.
                type = getString(error, "type");
                message = getString(error, "message");
                isTransient = getBooleanOr(error, "is_transient", false);
            }
        }

        int getCode() {
            return code;
        }

        String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Error Code : " + code + ", Type : " + type + ", Message : " + message + ", isTransient : " + isTransient;
        }
    }

    private int status;
    private ResponseError error;
    private String id;
    private String apiVersion;
    private JSONObject json;

    /**
     * A response carrying "error" keeps no JSON, so getJson() returns null. Callers must check the
     * error first.
     */
    ApiResponse(Context context, JSONObject json) {
        // A null reply leaves status 0 and both the error and the JSON null, so callers see
        // neither.
        if (json != null) {
            if (json.has("status")) {
                // Status stays 0 when the key is absent or not an integer.
                status = getInt(json, "status");
            }

            if (json.has("error")) {
                // An "error" that is present but not an object makes getJsonObject return null,
                // giving an error with all defaults; getError() is still non-null.
                error = new ResponseError(getJsonObject(json, "error"));
            } else {
                id = getString(json, "id");
                apiVersion = getString(json, "api_version");
                this.json = json;
            }
        }
    }

    private static String optString(JSONObject json, String key, String fallback) {
        return json.optString(key, fallback);
    }

    private static int getInt(JSONObject json, String key) {
        return getIntOr(json, key, 0);
    }

    /**
     * Returns the default both when the key is missing and when its value cannot be read as an
     * int; the exception is only printed.
     */
    private static int getIntOr(JSONObject json, String key, int defaultValue) {
        if (json.has(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    private static boolean getBooleanOr(JSONObject json, String key, boolean defaultValue) {
        if (json.has(key)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Null for a missing key or a value that is not an object.
     */
    private static JSONObject getJsonObject(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A missing key gives an empty string rather than null.
     */
    private static String getString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    JSONObject getJson() {
        return json;
    }

    ResponseError getError() {
        return error;
    }

    int getStatus() {
        return status;
    }
}
