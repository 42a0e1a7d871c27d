/*
 * Stand-in for Google Play Billing's Purchase (not served): a purchase the stand-in store made,
 * only ever because a test's own call approved it (StandInPlayStore). Its original JSON is built
 * from its own fields.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    final String productType;
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int quantity;
    private final AccountIdentifiers accountIdentifiers;
    int purchaseState;
    boolean acknowledged;

    /**
     * Package-private and filled from separate fields, unlike Play Billing's public constructor,
     * which parses the purchase JSON and takes its signature; only code in this package can make
     * one.
     */
    Purchase(String productType, String orderId, String packageName, String productId, long purchaseTime,
             String purchaseToken, int quantity, int purchaseState, AccountIdentifiers accountIdentifiers) {
        this.productType = productType;
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.quantity = quantity;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = accountIdentifiers;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** The product of the purchase, as the library's older single-product form gives it. */
    public String getSku() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        // Derived from the product type, so every subscription purchase reads as renewing, where
        // Play Billing reads the autoRenewing flag the store sent, which is false once the
        // subscription is cancelled.
        return BillingClient.ProductType.SUBS.equals(productType);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /** The stand-in store keeps no developer payload; the ids travel in the account identifiers. */
    public String getDeveloperPayload() {
        return "";
    }

    /** The stand-in store does not sign its purchases. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", purchaseToken);
            json.put("quantity", quantity);
            json.put("acknowledged", acknowledged);
            json.put("autoRenewing", isAutoRenewing());
            if (accountIdentifiers != null) {
                json.put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId());
                json.put("obfuscatedProfileId", accountIdentifiers.getObfuscatedProfileId());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
