package com.callalin.platform.store.vendor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionPurchaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase as the store sees it. The stamp (or subscription) id that the billing
 * flow was given as obfuscated profile id comes back as the developer payload, and the purchase
 * data sent to the stamp server is the base64 of the order, product, payload and receipt.
 */
public class GoogleStorePurchase implements PurchaseInterface, SubscriptionPurchaseInterface {
    private final String productType;
    private final Purchase purchase;

    public GoogleStorePurchase(@NonNull String productType, @NonNull Purchase purchase) {
        this.productType = productType;
        this.purchase = purchase;
    }

    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getSignature() {
        return purchase.getSignature();
    }

    @Override
    public String getPurchaseData() {
        try {
            JSONObject object = new JSONObject();
            object.put("order_id", getOrderId());
            object.put("product_id", getProductId());
            object.put("payload", getDeveloperPayload());
            object.put("receipt", getOriginalJson());
            return Utility.base64EncodeStr(object.toString());
        } catch (JSONException e) {
            ToyLog.e("getPurchaseData exception:" + e);
            return null;
        }
    }

    @Override
    public String getPackageName() {
        return purchase.getPackageName();
    }

    @Override
    public String getProductId() {
        return purchase.getProducts().get(0);
    }

    @Override
    public String getConsumeToken() {
        return purchase.getPurchaseToken();
    }

    /**
     * The base64 JSON holding the stamp id ("stamp_id", or "subscription_id" for a
     * subscription) that the flow carried as obfuscated profile id; empty when it carried none.
     */
    @Override
    public String getDeveloperPayload() {
        String stampId = getObfuscatedProfileId();
        if (Utility.isNullOrEmpty(stampId)) {
            return purchase.getDeveloperPayload();
        }

        JSONObject payloadObject = new JSONObject();
        try {
            payloadObject.put(isSubscription() ? "subscription_id" : "stamp_id", stampId);
        } catch (JSONException e) {
            ToyLog.e("getDeveloperPayload exception:" + e);
        }
        return Utility.base64EncodeStr(payloadObject.toString());
    }

    @Override
    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    @Override
    public int getQuantity() {
        return purchase.getQuantity();
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            ToyLog.e("toJson exception:" + e);
            return new JSONObject();
        }
    }

    @Override
    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    /**
     * The order id of the first purchase of a subscription: renewals add "..N" to it.
     */
    @Nullable
    @Override
    public String getOriginalId() {
        String orderId = getOrderId();
        if (Utility.isNullOrEmpty(orderId)) {
            return null;
        }
        int renewal = orderId.indexOf("..");
        return renewal < 0 ? orderId : orderId.substring(0, renewal);
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Nullable
    public String getObfuscatedAccountId() {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        return accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId();
    }

    @Nullable
    public String getObfuscatedProfileId() {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        return accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedProfileId();
    }

    private boolean isSubscription() {
        return "subs".equals(productType);
    }

    @NonNull
    @Override
    public String toString() {
        return GoogleStorePurchase.class.getSimpleName() + "[" + productType + ", " + purchase + "]";
    }
}
