/*
 * Immutable discount term: a required billing period, a cycle count and an optional price; the
 * AndroidX nullness annotations are not checked at run time.
 */
package kr.co.callalin.npaccount.auth.result.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NXToyBillingDiscount {
    @NonNull
    public final NXToyBillingPeriod period;
    public final int cycles;

    @Nullable
    public final NXToyBillingPrice price;

    public NXToyBillingDiscount(@NonNull NXToyBillingPeriod period, int cycles, @Nullable NXToyBillingPrice price) {
        this.period = period;
        this.cycles = cycles;
        this.price = price;
    }
}
