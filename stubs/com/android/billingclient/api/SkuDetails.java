/*
 * Stand-in for Google Play Billing's SkuDetails (not served), the older library's product details:
 * one product as the stand-in store lists it (StandInPlayStore.list), read from its listing.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    final ProductDetails productDetails;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Package-private and built from a ProductDetails, unlike Play Billing's public constructor,
     * which parses the listing's JSON.
     */
    SkuDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            this.price = offer.getFormattedPrice();
            this.priceAmountMicros = offer.getPriceAmountMicros();
            this.priceCurrencyCode = offer.getPriceCurrencyCode();
        } else {
            ProductDetails.PricingPhase phase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            this.price = phase.getFormattedPrice();
            this.priceAmountMicros = phase.getPriceAmountMicros();
            this.priceCurrencyCode = phase.getPriceCurrencyCode();
        }
    }

    public String getSku() {
        return productDetails.getProductId();
    }

    public String getType() {
        return productDetails.getProductType();
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** The stand-in store gives no introductory prices: the original price is the price. */
    public String getOriginalPrice() {
        return price;
    }

    public long getOriginalPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getTitle() {
        return productDetails.getTitle();
    }

    public String getDescription() {
        return productDetails.getDescription();
    }

    @Override
    public String toString() {
        // Prints id, type and price, where Play Billing's SkuDetails prints its listing's JSON.
        return "SkuDetails{sku=" + getSku() + ", type=" + getType() + ", price=" + price + "}";
    }
}
