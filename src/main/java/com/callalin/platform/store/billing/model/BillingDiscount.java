/*
 * Immutable value for one discount phase of a billing offer: the period length, how many cycles it
 * repeats and an optional price. toString renders the fields as JSON through NXJsonUtil.
 */
package com.callalin.platform.store.billing.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;

public class BillingDiscount {

    public final BillingPeriod period;
    public final int cycles;
    @Nullable
    public final BillingPrice price;

    public BillingDiscount(@NonNull BillingPeriod period, int cycles, @Nullable BillingPrice price) {
        this.period = period;
        this.cycles = cycles;
        this.price = price;
    }

    public enum Mode {
        PayAsYouGo,
        PayUpFront,
        FreeTrial
    }

    @NonNull
    @Override
    public String toString() {
        return BillingDiscount.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }
}
