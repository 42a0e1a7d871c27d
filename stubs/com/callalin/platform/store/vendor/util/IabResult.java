/*
 * Stand-in for the legacy in-app billing helper's IabResult (no project class holds it): the
 * response code of one helper operation (0 is success) and its message.
 */
package com.callalin.platform.store.vendor.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The legacy helper adds a response description here.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
