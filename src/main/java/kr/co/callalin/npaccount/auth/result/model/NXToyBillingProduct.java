/*
 * Store product model with non-null defaults: empty strings, zero amount and valid 0, so unfilled
 * text fields read as empty rather than null. skuDetailJsonStr starts as an empty JSON object, and
 * both subscription fields may be null.
 */
package kr.co.callalin.npaccount.auth.result.model;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyBillingProduct extends NXClassInfo {
    public String localizedDescription = "";
    public String localizedPrice = "";
    public String localizedTitle = "";
    public long priceAmountMicros = 0;
    public String priceCurrencyCode = "";
    public String productId = "";
    public int valid = 0;
    public String type = "";
    public @Nullable NXToyBillingPeriod subscriptionPeriod;
    public @Nullable NXToyBillingSubscriptionIntroductory subscriptionIntroductory;
    public String skuDetailJsonStr = "{}";
}
