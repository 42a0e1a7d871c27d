/*
 * Adds subscription details to a product: its billing period, and introductory discounts keyed by
 * discount mode, so there is at most one discount per mode.
 */
package com.callalin.platform.store.vendor.interfaces;

import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;

import java.util.Map;

public interface SubscriptionProductInterface {
    BillingPeriod getSubscriptionPeriod();
    Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory();
}
