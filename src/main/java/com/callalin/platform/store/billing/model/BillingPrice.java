/*
 * Immutable price value holding the display string, the amount as a long micros value and the
 * currency code, all set once in the constructor. toString serializes the fields to JSON with
 * NXJsonUtil.
 */
package com.callalin.platform.store.billing.model;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

public class BillingPrice {

    public final String localizedPrice;
    public final long priceAmountMicros;
    public final String priceCurrencyCode;

    public BillingPrice(@NonNull String localizedPrice, long priceAmountMicros, @NonNull String priceCurrencyCode) {
        this.localizedPrice = localizedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        return BillingPrice.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }
}
