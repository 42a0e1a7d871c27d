package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of a request the postman sent.
 */
public interface NXToyRequestListener {
    /**
     * Called when the request finishes, with its NXToyResult.
     */
    void onComplete(NXToyResult result);
}
