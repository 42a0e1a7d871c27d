/*
 * Exposes one SkuDetails as the store's ProductInterface by delegating each getter to it, and
 * builds a JSON view for callers; GooglePlayBillingManager creates these from query results.
 */
package com.callalin.platform.store.vendor;

import com.android.billingclient.api.SkuDetails;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingProductDetails implements ProductInterface {
    private final SkuDetails skuDetails;

    public GooglePlayBillingProductDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public String getProductId() {
        return skuDetails.getSku();
    }

    @Override
    public String getType() {
        return skuDetails.getType();
    }


    @Override
    public String getPrice() {
        return skuDetails.getPrice();
    }

    @Override
    public long getPriceAmountMicros() {
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }

    @Override
    public String getTitle() {
        return skuDetails.getTitle();
    }

    @Override
    public String getDescription() {
        return skuDetails.getDescription();
    }

    /**
     * Keys mix camelCase and snake_case, such as productId and price_amount_micros, so consumers
     * must use these exact names. On a JSONException the partly built object is dropped and an
     * empty one is returned.
     */
    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", getProductId());
            jsonObject.put("type", getType());
            jsonObject.put("price", getPrice());
            // Micros are millionths of the currency unit, so 1.99 is 1990000.
            jsonObject.put("price_amount_micros", getPriceAmountMicros());
            jsonObject.put("price_currency_code", getPriceCurrencyCode());
            jsonObject.put("title", getTitle());
            jsonObject.put("description", getDescription());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * The original-price accessors are outside ProductInterface, so callers must hold this
     * concrete type to reach them.
     */
    public String getOriginalPrice() {
        return skuDetails.getOriginalPrice();
    }

    public long getOriginalPriceAmountMicros() {
        return skuDetails.getOriginalPriceAmountMicros();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + skuDetails + "]";
    }
}
