/*
 * Immutable price record: a localized display string, a long amount and a currency code, set once
 * in the constructor with both strings marked non-null.
 */
package kr.co.callalin.npaccount.auth.result.model;

import androidx.annotation.NonNull;

public class NXToyBillingPrice {
    @NonNull
    public final String localizedPrice;
    public final long priceAmountMicros;
    @NonNull
    public final String priceCurrencyCode;

    public NXToyBillingPrice(@NonNull String localizedPrice, long priceAmountMicros, @NonNull String priceCurrencyCode) {
        this.localizedPrice = localizedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
