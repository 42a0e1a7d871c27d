/*
 * Wraps a Play Purchase as the store's PurchaseInterface, delegating most getters and adding JSON
 * and Base64 views for callers. getDeveloperPayload treats the profile id from the account
 * identifiers as the stamp id and rewraps it in the same Base64 JSON shape that
 * GooglePlayBillingManager.getStampIdFromDeveloperPayload reads. getPurchaseData and the fallback
 * path in toJson both embed that payload.
 */
package com.callalin.platform.store.vendor;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingPurchase implements PurchaseInterface {
    private final Purchase purchase;

    public GooglePlayBillingPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public String getPackageName() {
        return purchase.getPackageName();
    }

    @Override
    public String getProductId() {
        return purchase.getSku();
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    @Override
    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    @Override
    public int getQuantity() {
        return purchase.getQuantity();
    }

    /**
     * A profile id of s1, for example, yields the Base64 encoding of {"stamp_id":"s1"}. With no
     * account identifiers or an empty id, it falls back to the purchase's own developer payload.
     */
    @Override
    public String getDeveloperPayload() {
        String stampId = getObfuscatedProfileId();
        if (Utility.isNullOrEmpty(stampId)) {
            return purchase.getDeveloperPayload();
        } else {
            JSONObject payloadObject = new JSONObject();
            try {
                payloadObject.put("stamp_id", stampId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return Utility.base64EncodeStr(payloadObject.toString());
        }
    }

    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getSignature() {
        return purchase.getSignature();
    }

    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    /**
     * The purchase token doubles as the consume token, so this is the value
     * GooglePlayBillingManager.consumeProduct expects.
     */
    @Override
    public String getConsumeToken() {
        return getPurchaseToken();
    }

    /**
     * Normally returns the parsed original JSON. The field-by-field object is built only if that
     * JSON fails to parse, and an empty object is returned if building it also fails.
     */
    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("productId", getProductId());
            jsonObject.put("signature", getSignature());
            jsonObject.put("receipt", getOriginalJson());
            jsonObject.put("packageName", getPackageName());
            jsonObject.put("purchaseToken", getPurchaseToken());
            jsonObject.put("purchaseTime", getPurchaseTime());
            jsonObject.put("purchaseState", getPurchaseState());
            jsonObject.put("payload", getDeveloperPayload());
            jsonObject.put("isAutoRenewing", isAutoRenewing());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Returns Base64 of a JSON object with order_id, product_id, payload and receipt, or returns
     * null on any exception, so callers must handle null.
     */
    @Override
    public String getPurchaseData() {
        try {
            JSONObject object = new JSONObject();
            object.put("order_id", getOrderId());
            object.put("product_id", getProductId());
            object.put("payload", getDeveloperPayload());
            object.put("receipt", getOriginalJson());
            return Utility.base64EncodeStr(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToyLog.e("getPurchaseData exception:" + e.toString());
        }
        return null;
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    /**
     * Null when the purchase carries no account identifiers;
     * GooglePlayBillingManager.isPromotionPurchase compares this value against its constant.
     */
    @Nullable
    public String getObfuscatedAccountId() {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) return null;

        return accountIdentifiers.getObfuscatedAccountId();
    }

    @Nullable
    public String getObfuscatedProfileId() {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) return null;

        return accountIdentifiers.getObfuscatedProfileId();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + purchase + "]";
    }
}
