/*
 * Adds subscription purchase flags for acknowledgement and auto-renewal, plus an original id that
 * may be null.
 */
package com.callalin.platform.store.vendor.interfaces;

import androidx.annotation.Nullable;

public interface SubscriptionPurchaseInterface {
    boolean isAcknowledged();
    boolean isAutoRenewing();
    @Nullable String getOriginalId();
}
