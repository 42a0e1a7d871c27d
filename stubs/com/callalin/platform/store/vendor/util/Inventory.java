/*
 * Stand-in for the legacy in-app billing helper's Inventory (no project class holds it): the
 * product details and owned purchases one inventory query found, by product id.
 */
package com.callalin.platform.store.vendor.util;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * It has no getPurchase, hasPurchase or erasePurchase, unlike the legacy helper's Inventory.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<>(skuMap.values());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    void addSkuDetails(SkuDetails skuDetails) {
        skuMap.put(skuDetails.getSku(), skuDetails);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
