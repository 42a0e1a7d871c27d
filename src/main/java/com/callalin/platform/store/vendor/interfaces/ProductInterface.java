/*
 * Declares accessors for a store product's id, title, description, type and pricing, plus
 * conversion to a JSONObject.
 */
package com.callalin.platform.store.vendor.interfaces;

import org.json.JSONObject;

public interface ProductInterface {
    String getDescription();
    String getPrice();
    long getPriceAmountMicros();
    String getPriceCurrencyCode();
    String getProductId();
    String getTitle();
    String getType();

    JSONObject toJson();
}
