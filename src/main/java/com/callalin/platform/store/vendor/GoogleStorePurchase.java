package com.callalin.platform.store.vendor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.interfaces.SubscriptionPurchaseInterface;

/**
 * A Google Play purchase of the given product type ("inapp" or "subs"), as the store's vendor
 * hands it on: the Google Play Billing purchase with the subscription state added.
 */
public class GoogleStorePurchase extends GooglePlayBillingPurchase implements SubscriptionPurchaseInterface {
    private final String productType;
    private final Purchase purchase;

    public GoogleStorePurchase(@NonNull String productType, @NonNull Purchase purchase) {
        super(purchase);
        this.productType = productType;
        // The purchase is kept here so acknowledgement and toString can read it directly.
        this.purchase = purchase;
    }

    @Override
    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    /**
     * The order id of the first purchase of a subscription: renewals add "..N" to it.
     */
    @Nullable
    @Override
    public String getOriginalId() {
        String orderId = getOrderId();
        // A null or empty order id gives no original id, so callers must handle null.
        if (Utility.isNullOrEmpty(orderId)) {
            return null;
        }
        // Everything before the first ".." is the original id, e.g. "ORDER..3" gives "ORDER". An
        // id without ".." is returned whole.
        int renewal = orderId.indexOf("..");
        return renewal < 0 ? orderId : orderId.substring(0, renewal);
    }

    @NonNull
    @Override
    public String toString() {
        return GoogleStorePurchase.class.getSimpleName() + "[" + productType + ", " + purchase + "]";
    }
}
