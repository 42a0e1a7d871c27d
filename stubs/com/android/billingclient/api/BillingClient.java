/*
 * Stand-in for Google Play Billing's BillingClient (not served): connects to the stand-in store
 * (StandInPlayStore) and answers from what it holds. Every answer is posted to the main looper,
 * as the library delivers its callbacks on the main thread. A billing flow is unpaid (cancelled)
 * unless a test's own call approved a purchase for that product.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers come from StandInPlayStore's static collections instead of the Play Store service, so
 * every client in the process shares one catalogue and one set of purchases.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    /**
     * Setup always succeeds one main-looper turn later, unless endConnection runs first.
     * onBillingServiceDisconnected is never called here, whereas the Play Store service can fail
     * setup or drop the connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        main.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) {
                return;
            }
            connectionState = ConnectionState.CONNECTED;
            StandInPlayStore.connected.add(this);
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
        StandInPlayStore.connected.remove(this);
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Only "subscriptions" is answered with OK. Any other feature gives FEATURE_NOT_SUPPORTED,
     * including features Play Billing knows, instead of the device's real support.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return notReady();
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!isReady()) {
            main.post(() -> responseListener.onProductDetailsResponse(notReady(), Collections.emptyList()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        synchronized (StandInPlayStore.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = StandInPlayStore.listed.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** The older library's product query: the listed products of the given ids and type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!isReady()) {
            main.post(() -> responseListener.onSkuDetailsResponse(notReady(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (StandInPlayStore.class) {
            for (String productId : params.skusList) {
                ProductDetails details = StandInPlayStore.listed.get(productId);
                if (details != null && details.getProductType().equals(params.skuType)) {
                    found.add(new SkuDetails(details));
                }
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!isReady()) {
            main.post(() -> responseListener.onQueryPurchasesResponse(notReady(), Collections.emptyList()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : StandInPlayStore.owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        if (!isReady()) {
            main.post(() -> responseListener.onPurchaseHistoryResponse(notReady(), null));
            return;
        }
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        for (Purchase purchase : StandInPlayStore.history) {
            if (purchase.productType.equals(params.productType)) {
                found.add(new PurchaseHistoryRecord(purchase));
            }
        }
        main.post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * Launches the purchase of the first product of the flow. It is paid only when a test's own
     * call approved a purchase of that product; otherwise the user is taken to have cancelled.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return notReady();
        }
        if (params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        // Only the first product is bought, and no purchase screen is shown, unlike Play Billing.
        // The outcome reaches the purchases listener alone, and the returned result is OK whether
        // the product was already owned, refused or paid.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        for (Purchase purchase : StandInPlayStore.owned) {
            if (purchase.getProducts().contains(details.getProductId())) {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null));
                return result(BillingResponseCode.OK, "");
            }
        }
        Integer quantity = StandInPlayStore.takeApproval(details.getProductId());
        if (quantity == null) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null));
            return result(BillingResponseCode.OK, "");
        }
        Purchase purchase = StandInPlayStore.makePurchase(details, quantity, params.obfuscatedAccountId, params.obfuscatedProfileId);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!isReady()) {
            main.post(() -> responseListener.onConsumeResponse(notReady(), params.purchaseToken));
            return;
        }
        Purchase purchase = ownedByToken(params.purchaseToken);
        if (purchase == null || !ProductType.INAPP.equals(purchase.productType)) {
            main.post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."), params.purchaseToken));
            return;
        }
        StandInPlayStore.owned.remove(purchase);
        main.post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!isReady()) {
            main.post(() -> responseListener.onAcknowledgePurchaseResponse(notReady()));
            return;
        }
        Purchase purchase = ownedByToken(params.purchaseToken);
        if (purchase == null) {
            main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.")));
            return;
        }
        purchase.acknowledged = true;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    /**
     * This is not a Play Billing method. It is a package-private hook that posts a purchases
     * update to this client's listener on the main looper, as the library does after a purchase.
     */
    void deliver(BillingResult billingResult, List<Purchase> purchases) {
        main.post(() -> listener.onPurchasesUpdated(billingResult, purchases));
    }

    private static Purchase ownedByToken(String token) {
        for (Purchase purchase : StandInPlayStore.owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}
