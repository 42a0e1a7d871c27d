/*
 * Adapts a Play Billing ProductDetails for a one-time product to the store's product interface.
 * The price getters read the one-time purchase offer captured at construction. toJson builds a
 * nested object holding the product fields and that offer's price.
 */
package com.callalin.platform.store.vendor;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStoreProductDetails implements ProductInterface {
    private final ProductDetails productDetails;
    private final ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public GoogleStoreProductDetails(@NonNull ProductDetails productDetails) {
        this.productDetails = productDetails;
        // Captured once and read by the price getters and toJson, so the product must carry a
        // one-time purchase offer for them to work.
        this.oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
    }

    @Override
    public String getDescription() {
        return productDetails.getDescription();
    }

    @Override
    public String getPrice() {
        return this.oneTimePurchaseOfferDetails.getFormattedPrice();
    }

    @Override
    public long getPriceAmountMicros() {
        return this.oneTimePurchaseOfferDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return this.oneTimePurchaseOfferDetails.getPriceCurrencyCode();
    }

    @Override
    public String getProductId() {
        return productDetails.getProductId();
    }

    @Override
    public String getTitle() {
        // The title comes from the product's name, not from ProductDetails.getTitle; toJson writes
        // both values, under name and title.
        return productDetails.getName();
    }

    @Override
    public String getType() {
        return productDetails.getProductType();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject data = new JSONObject();

            data.put("productId", productDetails.getProductId());
            data.put("type", productDetails.getProductType());
            data.put("name", productDetails.getName());
            data.put("title", productDetails.getTitle());
            data.put("description", productDetails.getDescription());

            JSONObject oneTimePurchaseOfferObject = new JSONObject();
            // Prices are in micros, millionths of the currency unit, so 1.99 in the listed
            // currency is stored as 1990000.
            oneTimePurchaseOfferObject.put("priceAmountMicros", this.oneTimePurchaseOfferDetails.getPriceAmountMicros());
            oneTimePurchaseOfferObject.put("priceCurrencyCode", this.oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            oneTimePurchaseOfferObject.put("formattedPrice", this.oneTimePurchaseOfferDetails.getFormattedPrice());
            data.put("oneTimePurchaseOfferDetails", oneTimePurchaseOfferObject);

            return data;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return GoogleStoreProductDetails.class.getSimpleName() + "[" + this.productDetails + "]";
    }
}
