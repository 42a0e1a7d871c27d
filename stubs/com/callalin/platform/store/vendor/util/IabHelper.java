/*
 * Stand-in for the legacy in-app billing helper IabHelper (no project class holds it): the same
 * operations (setup, inventory query, purchase flow, consume) run against the store through the
 * Google Play Billing stand-in (BillingClient, StandInPlayStore), in-app products only. A purchase
 * is unpaid (cancelled) unless a test's own call approved it. One asynchronous operation at a time.
 */
package com.callalin.platform.store.vendor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class IabHelper implements PurchasesUpdatedListener {
    /** The helper's own code for an activity result that came without data. */
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private BillingClient billingClient;
    private boolean setupDone;
    private String asyncOperation;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The public key is ignored and no purchase signature is ever checked, where the sample helper
     * verifies each purchase against this key.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setupDone = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                listener.onIabSetupFinished(result(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                setupDone = false;
            }
        });
    }

    public boolean isCompleteSetup() {
        return setupDone;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Owned in-app purchases, and with querySkuDetails the details of those and of moreItemSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        // moreSubsSkus is ignored and only in-app purchases are queried, where the sample helper
        // also queries subscriptions when the device supports them.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                flagEndAsync();
                listener.onQueryInventoryFinished(result(billingResult), null);
                return;
            }
            List<String> skus = new ArrayList<>();
            for (Purchase purchase : purchases) {
                inventory.addPurchase(purchase);
                skus.add(purchase.getSku());
            }
            if (!querySkuDetails) {
                flagEndAsync();
                listener.onQueryInventoryFinished(result(billingResult), inventory);
                return;
            }
            if (moreItemSkus != null) {
                skus.addAll(moreItemSkus);
            }
            querySkuDetails(skus, (detailsResult, skuDetailsList) -> {
                flagEndAsync();
                if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onQueryInventoryFinished(result(detailsResult), null);
                    return;
                }
                for (SkuDetails skuDetails : skuDetailsList) {
                    inventory.addSkuDetails(skuDetails);
                }
                listener.onQueryInventoryFinished(result(detailsResult), inventory);
            });
        });
    }

    /**
     * Looks the product up, then launches the store's billing flow; the outcome comes to the
     * listener once the store reports it (or from handleActivityResult when the result has no data).
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener,
                                   String extraData, final Bundle extras) throws IabAsyncInProgressException {
        // No check that setup finished, where the sample helper throws IllegalStateException
        // before starting any operation.
        flagStartAsync("launchPurchaseFlow");
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        querySkuDetails(skus, (detailsResult, skuDetailsList) -> {
            if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList.isEmpty()) {
                flagEndAsync();
                listener.onIabPurchaseFinished(detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? result(detailsResult)
                        : new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
                return;
            }
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0));
            String accountId = extras == null ? null : extras.getString("accountId");
            if (accountId != null && !accountId.isEmpty()) {
                builder.setObfuscatedAccountId(accountId);
            }
            IabHelper.this.requestCode = requestCode;
            purchaseListener = listener;
            BillingResult launchResult = billingClient.launchBillingFlow(activity, builder.build());
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                finishPurchase(result(launchResult), null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && (purchases == null || purchases.isEmpty())) {
            finishPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase in the store's answer"), null);
            return;
        }
        finishPurchase(result(billingResult), purchases == null ? null : purchases.get(0));
    }

    /** Only the purchase flow's request code is the helper's; a result without data fails the flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        // Data that is present is not read; the outcome arrives through onPurchasesUpdated, where
        // the sample helper parses the response code, purchase and signature from this intent.
        if (data == null) {
            finishPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            flagEndAsync();
            listener.onConsumeFinished(purchase, result(billingResult));
        });
    }

    /**
     * Disposes at once, even while an operation is in progress, where the sample helper waits for
     * that operation to finish.
     */
    public void disposeWhenFinished() {
        setupDone = false;
        purchaseListener = null;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private void finishPurchase(IabResult result, Purchase purchase) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (listener == null) {
            return;
        }
        purchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, purchase);
    }

    private void querySkuDetails(List<String> skus, com.android.billingclient.api.SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.ProductType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation ("
                    + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    private static IabResult result(BillingResult billingResult) {
        return new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }
}
