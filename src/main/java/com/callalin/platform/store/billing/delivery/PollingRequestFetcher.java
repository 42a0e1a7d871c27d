/*
 * Supplies a new request for each round of polling in PollingHandler.
 */
package com.callalin.platform.store.billing.delivery;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.request.NXToyRequest;

interface PollingRequestFetcher {
    @NonNull
    NXToyRequest fetch();
}
