/*
 * Groups up to three optional introductory discounts, each of which may be null.
 */
package kr.co.callalin.npaccount.auth.result.model;

import androidx.annotation.Nullable;

public class NXToyBillingSubscriptionIntroductory {
    public @Nullable NXToyBillingDiscount freeTrial;
    public @Nullable NXToyBillingDiscount payAsYouGo;
    public @Nullable NXToyBillingDiscount payUpFront;
}
