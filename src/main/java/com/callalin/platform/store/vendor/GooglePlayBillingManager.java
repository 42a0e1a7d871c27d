/*
 * Adapts the Play Billing client, reached through GooglePlayBillingClientHelper, to the store's
 * VendorInterface. Each public call checks that the helper exists and reports ready, then
 * validates its arguments and forwards an async request. The helper's success or BillingResult
 * failure is turned into this library's ErrorCode and wrapper types before reaching the caller's
 * callback. initializeIAB must run first because it builds the helper, and dispose destroys and
 * nulls it, after which calls report not initialized. checkPurchasableProduct fills an LRU cache
 * of SkuDetails that purchaseProduct reads, so a product must be checked successfully before it
 * can be bought.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.billing.Constants.ErrorCode.ConvertVendorCodeToErrorCode;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.client.GooglePlayBillingClientHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import static com.callalin.platform.store.billing.Constants.ErrorCode.*;

public class GooglePlayBillingManager implements VendorInterface {

    /**
     * Null until initializeIAB runs and again after dispose; readiness checks test both this
     * reference and the helper's own isReady().
     */
    private GooglePlayBillingClientHelper googleBillingClientHelper;

    /**
     * Callback of the purchase flow in progress, if any. It is set when a flow starts and cleared
     * by whichever outcome fires first, by dispose, or by the delayed cancel, so only one of those
     * paths reaches it through this field.
     */
    private IABPurchaseCallback iabPurchaseCallback;

    /**
     * Maps BillingResponseCode values to ErrorCode; any code not listed, including OK, falls
     * through to BillingVendorError.
     */
    private ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode = new ConvertVendorCodeToErrorCode() {
        @Override
        public ErrorCode convertCode(int code) {
            switch (code) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    return BillingVendorPurchaseUserCancel;
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    return BillingVendorServiceTimeout;
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    return BillingVendorFeatureNotSupported;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    return BillingVendorServiceDisconnected;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    return BillingVendorServiceUnavailableError;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    return BillingVendorUnavailableError;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    return BillingVendorItemUnavailableError;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    return BillingVendorDeveloperError;
                case BillingClient.BillingResponseCode.ERROR:
                    return BillingVendorError;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    return BillingVendorItemNotOwned;
                // An already-owned item shares the not-consumed error that the purchase flow's
                // onAlreadyOwned path also reports.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    return BillingItemNotVendorConsumedError;
                default:
                    return BillingVendorError;
            }
        }
    };

    /**
     * Holds up to 20 SkuDetails keyed by product id, filled only by successful
     * checkPurchasableProduct calls. Adding a 21st id evicts the least recently used one, and
     * purchaseProduct for the evicted id then fails until it is checked again.
     */
    private LruCache<String, SkuDetails> purchasableSkuDetailsCache = new LruCache<>(20);

    @Override
    public void initializeIAB(Context context, String clientId, @NonNull final IABInitCallback callback) {

        // A ready helper means setup already succeeded, so a repeat call succeeds at once without
        // opening another connection; a helper that exists but is not ready is replaced by a new
        // one below.
        boolean readyVendor = isReadyVendor();
        if (readyVendor) {
            callback.onSuccess();
            return;
        }
        ToyLog.d("google-play-billing sdk version: [1.4.0]");
        ToyLog.d("[initializeIAB] Process initializeIAB, context:" + context + " clientId:" + clientId + " callback:" + callback);

        googleBillingClientHelper = new GooglePlayBillingClientHelper();

        googleBillingClientHelper.startServiceConnection(context, new GooglePlayBillingClientHelper.ConnectionCallback() {
            @Override
            public void onSuccess() {
                ToyLog.d("In initializeIAB, BillingClientSetupFinished.");
                callback.onSuccess();
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In initializeIAB, Failed to BillingClientSetupFinished. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                // Unlike the other callbacks in this class, the init failure reports the mapped
                // code's numeric value and message rather than the ErrorCode itself.
                ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
            }
        });
    }

    @Override
    public void checkPurchasableProduct(@NonNull final String productId, @NonNull final IABPurchasableProductCallback callback) {
        ToyLog.d("[checkPurchasableProduct] productId:" + productId + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(null, BillingIabNotInitializedError);
            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            ToyLog.d("In checkPurchasableProduct, productId parameter is invalid. productId:" + productId);
            callback.onResult(null, BillingParameterInvalidError);
            return;
        }

        // Only this one id is queried, so the reply can be matched exactly against it.
        final List<String> productIds = Collections.singletonList(productId);

        googleBillingClientHelper.querySkuDetailsAsync(productIds, new GooglePlayBillingClientHelper.QuerySkuDetailsCallback() {
            @Override
            public void onSuccess(@NonNull List<SkuDetails> skuDetailsList) {
                ToyLog.d("In checkPurchasableProduct, Finished querySkuDetails.");

                if (Utility.isNullOrEmpty(skuDetailsList)) {
                    ToyLog.d("In checkPurchasableProduct, skuDetailsList is empty.");
                    callback.onResult(null, BillingVendorItemUnavailableError);
                    return;
                }

                // Each returned entry is compared with the requested id, and only the exact match
                // is cached and returned. A reply that names only other ids ends in item
                // unavailable.
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (productId.equals(skuDetails.getSku())) {
                        ToyLog.d("purchasable skuDetails:" + skuDetails);
                        final GooglePlayBillingProductDetails googlePlayProductDetails = new GooglePlayBillingProductDetails(skuDetails);
                        // Caching here is what lets a later purchaseProduct for this id go ahead.
                        purchasableSkuDetailsCache.put(productId, skuDetails);
                        callback.onResult(googlePlayProductDetails, null);
                        return;
                    }
                }

                callback.onResult(null, BillingVendorItemUnavailableError);
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In checkPurchasableProduct, Failed querySkuDetails. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(null, convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode()));
            }
        });

    }

    @Override
    public void purchaseProduct(@NonNull Activity activity, @NonNull String productId, final String developerPayload, String accountId, @NonNull IABPurchaseCallback callback) {
        ToyLog.d("[purchaseProduct] productId:" + productId + " payload:" + developerPayload + " activity:" + activity + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onFailed(BillingIabNotInitializedError);
            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            ToyLog.d("PurchaseProduct parameter is invalid.");
            callback.onFailed(BillingParameterInvalidError);
            return;
        }

        // The purchase needs the SkuDetails from a prior successful checkPurchasableProduct. A
        // missing entry, whether never checked or evicted from the 20-entry cache, is reported as
        // an invalid parameter, not as unavailable.
        final SkuDetails skuDetails = purchasableSkuDetailsCache.get(productId);

        if (skuDetails == null) {
            ToyLog.d("SkuDetails in PurchaseProduct parameter is invalid.");
            callback.onFailed(BillingParameterInvalidError);
            return;
        }

        initiatePurchaseFlow(activity, skuDetails, developerPayload, accountId, callback);
    }

    private void initiatePurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails, final String developerPayload, String accountId, @NonNull final IABPurchaseCallback callback) {

        // Stored before the flow starts so dispose can report a failure if teardown happens while
        // the flow is still open.
        iabPurchaseCallback = callback;

        // Only the stamp id extracted from the payload is passed on with the flow; the rest of the
        // payload is not sent.
        final String stampId = getStampIdFromDeveloperPayload(developerPayload);

        googleBillingClientHelper.initiatePurchaseFlow(activity, skuDetails, accountId, stampId, new GooglePlayBillingClientHelper.PurchaseCallback() {
            @Override
            public void onSuccess(@NonNull Purchase purchase) {
                ToyLog.d("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful. purchase:" + purchase);

                // Each outcome first calls the caller's callback and then clears the field, so
                // neither dispose nor the delayed cancel reports a second outcome.
                callback.onSuccess(new GooglePlayBillingPurchase(purchase));
                iabPurchaseCallback = null;
            }

            @Override
            public void onAlreadyOwned(@NonNull Purchase purchase) {
                ToyLog.d("In purchaseProduct, the purchase is already owned. purchase:" + purchase);
                // An already-owned item is reported as a failure rather than a success, and the
                // Purchase itself is not handed to the caller.
                callback.onFailed(BillingItemNotVendorConsumedError);
                iabPurchaseCallback = null;
            }

            @Override
            public void onNotAvailableSubscriptionOffer() {
                ToyLog.e("In purchaseProduct, Failed Purchases. can't request purchase flow.");
                callback.onFailed(BillingVendorItemUnavailableError);
                iabPurchaseCallback = null;
            }

            @Override
            public void onPending(@NonNull Purchase purchase) {
                ToyLog.d("In purchaseProduct, the purchase is in a PENDING state. purchase:" + purchase);
                // Pending and unhandled purchases also end as failures, each with its own code;
                // the Purchase is only logged.
                callback.onFailed(BillingVendorPurchasePendingTransaction);
                iabPurchaseCallback = null;
            }

            @Override
            public void onUnhandled(@NonNull Purchase purchase) {
                ToyLog.d("In purchaseProduct, the purchase is in a unhandled state. purchase:" + purchase);
                callback.onFailed(BillingVendorPurchaseUnhandledTransaction);
                iabPurchaseCallback = null;
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In purchaseProduct, Failed Purchases. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                callback.onFailed(errorCode);
                iabPurchaseCallback = null;
            }
        });
    }

    public void acknowledgePurchase(@NonNull Purchase purchase, @Nullable final IABConsumeCallback callback) {
        ToyLog.d("[acknowledgePurchase] purchase:" + purchase + " callback:" + callback);

        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(BillingIabNotInitializedError);
            }
            return;
        }

        // An already-acknowledged purchase succeeds without a request, so repeating the call
        // succeeds without contacting the service again.
        if (purchase.isAcknowledged()) {
            ToyLog.d("In acknowledgePurchase, Already acknowledged.");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        String purchaseToken = purchase.getPurchaseToken();

        googleBillingClientHelper.acknowledgePurchase(purchaseToken, new GooglePlayBillingClientHelper.AcknowledgeCallback() {
            @Override
            public void onSuccess() {
                ToyLog.d("In acknowledgePurchase, Finished acknowledge.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In acknowledgePurchase, Failed acknowledge. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                if (callback != null) {
                    ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    @Override
    public void consumeProduct(@NonNull String consumeToken, @Nullable final IABConsumeCallback callback) {
        ToyLog.d("[consumeProduct] consumeToken:" + consumeToken + " callback:" + callback);

        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(BillingIabNotInitializedError);
            }
            return;
        }
        // A null or empty token fails before any request is made.
        if (Utility.isNullOrEmpty(consumeToken)) {
            if (callback != null) {
                callback.onFailed(BillingParameterInvalidError);
            }
            return;
        }

        // The purchase token echoed back on success is not used.
        googleBillingClientHelper.consumeAsync(consumeToken, new GooglePlayBillingClientHelper.ConsumeCallback() {
            @Override
            public void onSuccess(@NonNull String purchaseToken) {
                ToyLog.d("In consumeProduct, Finished consume.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In consumeProduct, Failed consume. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                if (callback != null) {
                    ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    @Override
    public void requestProductDetails(@NonNull List<String> productIds, @NonNull final IABProductDetailsCallback callback) {
        ToyLog.d("[requestProductDetails] productIds" + productIds + " callback:" + callback);

        // Failures still return an empty list rather than null, with the error carried alongside
        // it.
        if (isNotReadyVendor()) {
            callback.onResult(new ArrayList<ProductInterface>(), BillingIabNotInitializedError);
            return;
        }

        if (productIds.isEmpty()) {
            callback.onResult(new ArrayList<ProductInterface>(), BillingParameterInvalidError);
            return;
        }

        // Unlike checkPurchasableProduct, every returned entry is wrapped, and entries are neither
        // matched against the requested ids nor cached. purchaseProduct therefore still needs a
        // check call for each id.
        googleBillingClientHelper.querySkuDetailsAsync(productIds, new GooglePlayBillingClientHelper.QuerySkuDetailsCallback() {
            @Override
            public void onSuccess(@NonNull List<SkuDetails> skuDetailsList) {
                ToyLog.d("In requestProductDetails, Finished querySkuDetails. querySkuDetails result list count:" + skuDetailsList.size());
                final List<ProductInterface> details = new ArrayList<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    details.add(new GooglePlayBillingProductDetails(skuDetails));
                }
                callback.onResult(details, null);
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In requestProductDetails, Failed querySkuDetails. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(new ArrayList<ProductInterface>(), convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode()));
            }
        });
    }

    @Override
    public void queryPurchases(@NonNull final IABQueryPurchasesCallback callback) {
        ToyLog.d("[queryPurchases] callback:" + callback);

        // There is no error channel here: not ready and a failed query both yield an empty list,
        // which looks the same as having no purchases.
        if (isNotReadyVendor()) {
            callback.onResult(new ArrayList<PurchaseInterface>());
            return;
        }

        googleBillingClientHelper.queryPurchases(new GooglePlayBillingClientHelper.QueryPurchasesCallback() {
            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                ToyLog.d("In queryPurchases, Query purchases was successful.");
                final List<PurchaseInterface> purchaseList = new ArrayList<>();

                for (Purchase purchase : purchases) {
                    ToyLog.d("QueryPurchase payment:" + purchase.toString());
                    purchaseList.add(new GooglePlayBillingPurchase(purchase));
                }

                callback.onResult(purchaseList);
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In queryPurchases, Failed to query purchases. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        });
    }

    @Override
    public boolean isNotReadyVendor() {
        return !isReadyVendor();
    }

    @Override
    public boolean isReadyVendor() {
        // Ready only when initializeIAB has built the helper, dispose has not cleared it, and the
        // helper itself reports ready.
        return googleBillingClientHelper != null && googleBillingClientHelper.isReady();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        ToyLog.d("[handleActivityResult] requestCode:" + requestCode + " resultCode:" + resultCode + " intent:" + data);

        // Returns false when ready and returns true only when not initialized, after logging an
        // error; the request code, result code and intent are only logged.
        if (isReadyVendor()) {
            return false;
        }
        ToyLog.e("In handleActivityResult, IAB not initialized");
        return true;
    }

    /**
     * Schedules a user-cancel failure one second later on the calling thread's Looper for a
     * purchase flow that is still open. The callback is read and cleared inside the runnable, so a
     * real outcome that arrives within that second wins.
     */
    private void cancelPurchaseIfAbnormallyPurchase() {
        if (iabPurchaseCallback != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IABPurchaseCallback callback = iabPurchaseCallback;
                    iabPurchaseCallback = null;
                    if (callback != null) {
                        ToyLog.i("In cancelPurchaseIfAbnormallyPurchase, finished abnormally purchase.");
                        callback.onFailed(BillingVendorPurchaseUserCancel);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void dispose() {
        ToyLog.d("[dispose]");
        // There is nothing to release if the manager was never initialized or was already
        // disposed, so repeat calls do nothing.
        if (googleBillingClientHelper == null) return;

        // An open purchase flow is failed with BillingVendorError before the helper is destroyed,
        // so its caller still gets an outcome.
        if (iabPurchaseCallback != null) {
            ToyLog.d("In dispose, finished abnormally.");
            iabPurchaseCallback.onFailed(BillingVendorError);
            iabPurchaseCallback = null;
        }
        googleBillingClientHelper.destroy();
        googleBillingClientHelper = null;
    }

    @Override
    public String getStoreType() {
        return "gps";
    }

    /**
     * A purchase counts as a promotion when it has no order id; that includes any purchase that is
     * not a GooglePlayBillingPurchase, since orderId then stays null. Otherwise it counts only
     * when the account identifier equals the fixed constant below.
     */
    @Override
    public boolean isPromotionPurchase(@NonNull PurchaseInterface purchase) {
        String orderId = null, accountId = null;
        if (purchase instanceof GooglePlayBillingPurchase) {
            GooglePlayBillingPurchase googlePlayBillingPurchase = (GooglePlayBillingPurchase) purchase;
            accountId = googlePlayBillingPurchase.getObfuscatedAccountId();
            orderId = googlePlayBillingPurchase.getOrderId();
        }
        ToyLog.d("In isPromotionPurchase, parsed orderId:" + orderId + ", accountId:" + accountId);
        if (Utility.isNullOrEmpty(orderId)) return true;
        return "0EC2AE2A79026AA7038BA8319B9AE9C5DDFAC1926378DF3A93BB04F139B06C63".equals(accountId);
    }

    /**
     * Expects a Base64 string of a JSON object holding stamp_id; for example, a payload that
     * decodes to {"stamp_id":"s1"} yields s1. Empty input, or any exception while decoding,
     * parsing or reading the key, yields an empty string instead of throwing.
     */
    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload) {
        if(Utility.isNullOrEmpty(developerPayload)) return "";

        try {
            String uncompressedPayload = Utility.base64DecodeStr(developerPayload);
            JSONObject decodedPayloadObject = new JSONObject(uncompressedPayload);
            return decodedPayloadObject.getString("stamp_id");
        } catch (Exception e) {
            ToyLog.e("In getStampIdFromDeveloperPayload, exception:" + e.toString());
            return "";
        }
    }
}
