/*
 * Declares accessors for a purchase record's raw JSON, signature, product, package, consume token,
 * payload, state, time and quantity, with JSONObject conversion.
 */
package com.callalin.platform.store.vendor.interfaces;

import org.json.JSONObject;

public interface PurchaseInterface {
    String getOriginalJson();
    String getSignature();

    String getPurchaseData();

    String getPackageName();
    String getProductId();
    String getConsumeToken();
    String getDeveloperPayload();
    int getPurchaseState();
    long getPurchaseTime();
    int getQuantity();

    JSONObject toJson();
}
