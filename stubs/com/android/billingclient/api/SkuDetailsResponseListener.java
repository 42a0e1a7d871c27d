/* Stand-in for Google Play Billing's SkuDetailsResponseListener (not served): the older library's product query answer. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
