/*
 * Declares subscription-only store operations that reuse the VendorInterface callbacks: querying
 * subscription purchases, acknowledging a purchase token with an optional callback, and opening
 * subscription or payment-method management screens from an Activity.
 */
package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface VendorSubscriptionInterface {
    void querySubscriptionPurchase(@NonNull VendorInterface.IABQueryPurchasesCallback queryPurchasesCallback);
    void acknowledgePurchase(@NonNull String purchaseToken, @Nullable VendorInterface.IABConsumeCallback consumeCallback);
    void openSubscriptionManagement(@NonNull Activity activity, @Nullable String productId);
    void openPaymentMethodsManagement(@NonNull Activity activity);
}
