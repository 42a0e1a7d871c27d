/*
 * Adapts the Google Play Billing library to the platform's vendor, subscription and review
 * interfaces. Each billing call first checks that a connected GooglePlayBillingClientHelper
 * exists, then forwards to it and turns its BillingResult callbacks into the platform's Error
 * objects through one shared response-code mapping. initializeIAB must succeed first: until then
 * every billing method fails fast or returns an empty list. A purchase takes two steps.
 * checkPurchasableProduct queries one product and caches its ProductDetails, and purchaseProduct
 * later reads that cache entry to launch the flow. The in-flight purchase callback is kept in a
 * field so dispose can fail it if the connection is torn down first.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.review.GoogleStoreReviewManager;
import com.callalin.platform.store.vendor.client.GooglePlayBillingClientHelper;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.ReviewInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Every billing method here delivers results only through callbacks, and both the readiness checks
 * and the cache are per instance.
 */
public class GoogleStoreManager implements VendorInterface, VendorSubscriptionInterface, ReviewInterface {

    /**
     * The format takes the sku first and the package name second; openSubscriptionManagement
     * passes its arguments in that order.
     */
    private final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
    private final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    private final String PLAY_STORE_PAYMENT_METHODS_URL = "https://play.google.com/store/paymentmethods";

    /**
     * Null until initializeIAB runs and set back to null by dispose. The readiness checks need
     * this to be non-null and the helper to report itself ready.
     */
    private GooglePlayBillingClientHelper googleBillingClientHelper;

    /**
     * Shared by every failure path to turn a BillingResponseCode into a platform ErrorCode. Any
     * code not listed, including OK, falls back to BillingVendorError. ITEM_ALREADY_OWNED maps to
     * the same not-consumed error that the purchase flow's onAlreadyOwned branch uses.
     */
    private Constants.ErrorCode.ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode = errorCode -> {
        switch (errorCode) {
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return Constants.ErrorCode.BillingVendorServiceDisconnected;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return Constants.ErrorCode.BillingVendorFeatureNotSupported;
            case BillingResponseCode.SERVICE_TIMEOUT:
                return Constants.ErrorCode.BillingVendorServiceTimeout;
            case BillingResponseCode.USER_CANCELED:
                return Constants.ErrorCode.BillingVendorPurchaseUserCancel;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return Constants.ErrorCode.BillingVendorServiceUnavailableError;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return Constants.ErrorCode.BillingVendorUnavailableError;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return Constants.ErrorCode.BillingVendorItemUnavailableError;
            case BillingResponseCode.DEVELOPER_ERROR:
                return Constants.ErrorCode.BillingVendorDeveloperError;
            case BillingResponseCode.ERROR:
                return Constants.ErrorCode.BillingVendorError;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return Constants.ErrorCode.BillingItemNotVendorConsumedError;
            case BillingResponseCode.ITEM_NOT_OWNED:
                return Constants.ErrorCode.BillingVendorItemNotOwned;
            default:
                return Constants.ErrorCode.BillingVendorError;
        }
    };

    /**
     * Callback of the purchase flow in progress. It is set when a flow starts and cleared by each
     * of its terminal outcomes. dispose reads it to report a flow that never finished. It holds
     * one reference only, so starting another flow replaces it.
     */
    private IABPurchaseCallback iabPurchaseCallback;

    /**
     * ProductDetails keyed by product ID. It is filled only by checkPurchasableProduct and read by
     * purchaseProduct, so a product must be checked before it can be bought.
     */
    private LruCache<String, ProductDetails> purchasableProductDetailsCache;

    public GoogleStoreManager() {
        // LruCache counts each entry as size 1 unless sizeOf is overridden, so this keeps at most
        // 20 products. Checking a 21st evicts the least recently used one, which must then be
        // checked again before purchase.
        final int CACHE_MAX_SIZE = 20;
        purchasableProductDetailsCache = new LruCache<>(CACHE_MAX_SIZE);
    }

    private void initiatePurchaseFlow(@NonNull Activity activity, @NonNull ProductDetails productDetails, String developerPayload, String obfuscatedAccountId, @NonNull final IABPurchaseCallback callback) {
        iabPurchaseCallback = callback;

        // Yields an empty string when the payload is missing or cannot be parsed, so the flow
        // still starts with no stamp ID.
        final String stampId = getStampIdFromDeveloperPayload(developerPayload);

        // Captured before the async flow so the success branch can tag the resulting purchase with
        // the type of the product that was bought.
        final String productType = productDetails.getProductType();

        googleBillingClientHelper.initiatePurchaseFlow(activity, productDetails, obfuscatedAccountId, stampId, new GooglePlayBillingClientHelper.PurchaseCallback() {

            @Override
            public void onAlreadyOwned(@NonNull Purchase purchase) {
                ToyLog.dd("In purchaseProduct, the purchase is already owned. purchase:" + purchase);
                // An already-owned result is reported as a failure, not a success, and the
                // Purchase object is not passed on to the caller.
                Error error = Error.createError(Constants.ErrorCode.BillingItemNotVendorConsumedError);
                callback.onFailed(error);

                // Clearing the field after delivery keeps dispose from sending a second failure
                // for a flow that already ended. Every branch below does the same.
                iabPurchaseCallback = null;
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In purchaseProduct, Failed Purchases. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                // The Error carries the mapped code and message, plus the raw BillingResult text
                // as its detail.
                Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(), billingResult.toString());
                callback.onFailed(error);

                iabPurchaseCallback = null;
            }

            @Override
            public void onNotAvailableSubscriptionOffer() {
                ToyLog.e("In purchaseProduct, Failed Purchases. unknown problem. can't request purchase flow.");
                // Reported with the item-unavailable code, the same one used when a product query
                // finds no match.
                Error error = Error.createError(Constants.ErrorCode.BillingVendorItemUnavailableError);
                callback.onFailed(error);

                iabPurchaseCallback = null;
            }

            @Override
            public void onPending(@NonNull Purchase purchase) {
                // ITEM PENDING 처리.
                ToyLog.dd("In purchaseProduct, the purchase is in a PENDING state. purchase:" + purchase);
                // A pending purchase ends the flow as a failure with its own pending code, so the
                // caller learns of it but receives no purchase object.
                Error error = Error.createError(Constants.ErrorCode.BillingVendorPurchasePendingTransaction);
                callback.onFailed(error);

                iabPurchaseCallback = null;
            }

            @Override
            public void onSuccess(@NonNull Purchase purchase) {
                // PURCHASE SUCCESS 처리.
                ToyLog.dd("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful. purchase:" + purchase);
                // Only this branch hands the caller a purchase, wrapped with the product type
                // captured before the flow began.
                callback.onSuccess(new GoogleStorePurchase(productType, purchase));

                iabPurchaseCallback = null;
            }

            @Override
            public void onUnhandled(@NonNull Purchase purchase) {
                // 한 번도 처리되지 않은 PURCHASE.
                ToyLog.dd("In purchaseProduct, the purchase is in a unhandled state. purchase:" + purchase);
                // A purchase the helper reports as never handled also ends the flow as a failure,
                // with a dedicated code.
                Error error = Error.createError(Constants.ErrorCode.BillingVendorPurchaseUnhandledTransaction);
                callback.onFailed(error);

                iabPurchaseCallback = null;
            }

        });
    }

    /**
     * @param purchaseToken 구매 승인 대기중인 상품 아이템의 purchase token.
     * @param callback 구매 승인 요청 결과를 전달하기 위한 콜백.
     */
    @Override
    public void acknowledgePurchase(@NonNull String purchaseToken, @Nullable final IABConsumeCallback callback) {
        // The callback is nullable, so every result below is delivered only when it is non-null.
        ToyLog.dd("[acknowledgePurchase] purchaseToken:" + purchaseToken + " callback:" + callback);

        // Runs before touching the helper, which may be null when the vendor is not ready.
        if (isNotReadyVendor()) {
            if (callback != null) callback.onFailed(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            return;
        }

        googleBillingClientHelper.acknowledgePurchase(purchaseToken, new GooglePlayBillingClientHelper.AcknowledgeCallback() {

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In acknowledgePurchase, Failed acknowledge. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                if (callback != null) {
                    Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                    Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(), billingResult.toString());
                    callback.onFailed(error);
                }
            }

            @Override
            public void onSuccess() {
                // 성공.
                ToyLog.dd("In acknowledgePurchase, Finished acknowledge.");
                if (callback != null) callback.onSuccess();
            }

        });
    }

    @Override
    public void checkPurchasableProduct(@NonNull final String productId, @NonNull final IABPurchasableProductCallback callback) {
        ToyLog.dd("[checkPurchasableProduct] productId:" + productId + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(null, Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            return;
        }

        // Rejected before any query, so the cache never gets a null or empty key.
        if (Utility.isNullOrEmpty(productId)) {
            ToyLog.d("In checkPurchasableProduct, productId parameter is invalid. productId:" + productId);

            Error error = Error.createError(Constants.ErrorCode.BillingParameterInvalidError);
            callback.onResult(null, error);
            return;
        }

        List<String> productIds = Collections.singletonList(productId);
        googleBillingClientHelper.queryProductDetailsAsync(productIds, new GooglePlayBillingClientHelper.QueryProductDetailsCallback() {

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In checkPurchasableProduct, Failed queryProductDetailsAsync. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                // Handle failure
                Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(), billingResult.toString());
                callback.onResult(null, error);
            }

            @Override
            public void onSuccess(@NonNull List<ProductDetails> productDetailsList) {
                ToyLog.dd("In checkPurchasableProduct, Finished queryProductDetails.");
                // An empty or null result means the store knows no such product, which is reported
                // as item-unavailable.
                if (Utility.isNullOrEmpty(productDetailsList)) {
                    ToyLog.e("In checkPurchasableProduct, productDetailsList is empty.");
                    Error error = Error.createError(Constants.ErrorCode.BillingVendorItemUnavailableError);
                    callback.onResult(null, error);
                    return;
                }

                // Only an exact ID match is accepted. If a query for "gem_100" returned only
                // "gem_200", the loop finds nothing and control falls through to the
                // item-unavailable error below.
                for (ProductDetails productDetails: productDetailsList) {
                    if (productId.equals(productDetails.getProductId())) {
                        ToyLog.dd("purchasable productDetails:" + productDetails);

                        ProductInterface productInterface;
                        String productType = productDetails.getProductType();
                        if (BillingClient.ProductType.SUBS.equals(productType)) productInterface = new GoogleStoreSubscriptionProductDetails(productDetails);
                        else productInterface = new GoogleStoreProductDetails(productDetails);
                        // Caching here is what lets purchaseProduct find the details later. The
                        // raw ProductDetails is stored, not the wrapper.
                        purchasableProductDetailsCache.put(productId, productDetails);
                        callback.onResult(productInterface, null);
                        return;
                    }
                }

                Error error = Error.createError(Constants.ErrorCode.BillingVendorItemUnavailableError);
                callback.onResult(null, error);
            }

        });
    }

    /**
     * @param purchaseToken consume 할 상품 아이템의 purchase token.
     * @param callback consume 요청 결과를 전달하기 위한 콜백.
     */
    @Override
    public void consumeProduct(@NonNull String purchaseToken, @Nullable final IABConsumeCallback callback) {
        // Like acknowledgePurchase, the nullable callback is checked on every path before use.
        ToyLog.dd("[consumeProduct] consumeToken:" + purchaseToken + " callback:" + callback);

        if (isNotReadyVendor()) {
            if (callback != null) callback.onFailed(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            return;
        }

        // A null or empty token is refused before reaching the helper and reported as a parameter
        // error.
        if (Utility.isNullOrEmpty(purchaseToken)) {
            if (callback != null) callback.onFailed(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            return;
        }

        googleBillingClientHelper.consumeAsync(purchaseToken, new GooglePlayBillingClientHelper.ConsumeCallback() {

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In consumeProduct, Failed consume. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                if (callback != null) {
                    Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                    Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(), billingResult.toString());
                    callback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(@NonNull String purchaseToken) {
                // 성공.
                ToyLog.dd("In consumeProduct, Finished consume.");
                if (callback != null) callback.onSuccess();
            }

        });
    }

    @Override
    public void dispose() {
        ToyLog.dd("[dispose]");

        if (googleBillingClientHelper == null) return;

        // A purchase flow still open at teardown is failed with the generic vendor error, so its
        // caller is not left waiting for a result.
        if (iabPurchaseCallback != null) {
            // 처리되지 않고 disconnect 될 경우에 대한 처리.
            ToyLog.d("In dispose, finished abnormally.");
            Error error = Error.createError(Constants.ErrorCode.BillingVendorError);
            iabPurchaseCallback.onFailed(error);

            iabPurchaseCallback = null;
        }

        googleBillingClientHelper.destroy();
        // After this, isReadyVendor is false until initializeIAB builds a new helper.
        googleBillingClientHelper = null;
    }

    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload) {
        try {
            if (Utility.isNullOrEmpty(developerPayload)) return "";

            String decodeStr = Utility.base64DecodeStr(developerPayload);
            JSONObject payload = new JSONObject(decodeStr);
            if (payload.has("stamp_id")) {
                return payload.getString("stamp_id");
            } else if (payload.has("subscription_id")) {
                return payload.getString("subscription_id");
            } else {
                return "";
            }
        } catch (Exception e) {
            ToyLog.e("In getStampIdFromDeveloperPayload, exception:" + e);
            return "";
        }
    }

    @Override
    public boolean isNotReadyVendor() {
        return !isReadyVendor();
    }

    @Override
    public boolean isReadyVendor() {
        // Both conditions are needed. A helper whose connection failed or closed still exists but
        // is not ready.
        return googleBillingClientHelper != null && googleBillingClientHelper.isReady();
    }

    @Override
    public void initializeIAB(Context context, String key, @NonNull final IABInitCallback callback) {
        // An existing ready connection is reused and reported as success without reconnecting. The
        // key parameter is only logged.
        if (isReadyVendor()) {
            callback.onSuccess();
            return;
        }

        if (googleBillingClientHelper != null) {
            int connectionState = googleBillingClientHelper.getConnectionState();
            switch (connectionState) {
                // A second initialization while one is still connecting is refused with an
                // in-progress error, so no second helper is created over the first.
                case BillingClient.ConnectionState.CONNECTING: // 연결 중이면 종료.
                    ToyLog.e("In initializeIAB, Failed to BillingClient setup Connecting.");

                    Constants.ErrorCode errorCode_connecting = Constants.ErrorCode.BillingIabInProgressError;
                    callback.onFailedToRequest(errorCode_connecting.getValue(), errorCode_connecting.getMessage(), null);
                    return;

                case BillingClient.ConnectionState.CLOSED: // 닫힌 상태.
                case BillingClient.ConnectionState.DISCONNECTED: // 끊어진 상태.
                    ToyLog.e("In initializeIAB, Failed to BillingClient setup Close or Disconnected(." + connectionState + ")");
                    // dispose also fails any open purchase callback before the stale helper is
                    // destroyed, and then a fresh helper is built below.
                    dispose();
                    break;
            }
        }

        ToyLog.d("google-store sdk version: [1.5.2]");
        ToyLog.d("[initializeIAB] Process initializeIAB, context:" + context + " clientId:" + key + " callback:" + callback);
        // The helper is assigned before connecting and stays assigned if the connection fails, so
        // a later initializeIAB can inspect its connection state.
        googleBillingClientHelper = new GooglePlayBillingClientHelper();

        // Registered before the connection starts. The purchase list is ignored; the handler only
        // tells the out-of-app purchase processor that purchases changed.
        googleBillingClientHelper.setOutOfAppPurchasesCallback(purchasesList -> {
            ToyLog.dd("In OutOfAppPurchaseCallback, Query outside app purchases were successful.");
            OutOfAppPurchasesProcessor.getInstance().onUpdated();
        });

        googleBillingClientHelper.startServiceConnection(context, new GooglePlayBillingClientHelper.ConnectionCallback() {

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In initializeIAB, Failed to BillingClientSetupFinished. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                // Setup failures go through onFailedToRequest with the mapped code, message and
                // raw BillingResult text.
                callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage(), billingResult.toString());
            }

            @Override
            public void onSuccess() {
                // 성공.
                ToyLog.dd("In initializeIAB, BillingClientSetupFinished.");
                callback.onSuccess();
            }

        });
    }

    /**
     * 'App 외부'에서 구매한 항목인지 확인합니다.
     * 1. orderId 가 없으면 프로모션 구매.
     * 2. 어카운트 아이디가 없으면 앱 외부(Google Play Point) 구매.
     * 3. Simulate Test 용 어카운트 아이디면 테스트 구매.
     * 4. 페이로드에서 StampId를 얻을 수 없으면 알 수 없는 구매.
     * @param purchase Vendor Purchase
     * @return 앱 외부에서 구매한 항목이면 true 아니면 false.
     */
    @Override
    public boolean isPromotionPurchase(@NonNull PurchaseInterface purchase) {

        String accountId = null;
        String orderId = null;

        if (purchase instanceof GoogleStorePurchase) {
            accountId = ((GoogleStorePurchase) purchase).getObfuscatedAccountId();
            orderId = ((GoogleStorePurchase) purchase).getOrderId();
        }

        ToyLog.dd("In isPromotionPurchase, parsed orderId:" + orderId + ", accountId:" + accountId);

        if (Utility.isNullOrEmpty(orderId)) {
            ToyLog.i("In isPromotionPurchase, promotion purchase type!!!");
            return true;
        }

        if (Utility.isNullOrEmpty(accountId)) {
            // For purchases generated from google play point
            ToyLog.i("In isPromotionPurchase, out of app(google play point) purchase type!!!");
            return true;
        }

        // A fixed account ID that, per the log, marks purchases made through simulated test
        // purchases.
        if ("0EC2AE2A79026AA7038BA8319B9AE9C5DDFAC1926378DF3A93BB04F139B06C63".equals(accountId)) {
            // For purchases generated from test purchase
            ToyLog.i("In isPromotionPurchase, simulate purchase type!!!");
            return true;
        }

        String payload = purchase.getDeveloperPayload();
        // A payload that lacks both keys, or cannot be decoded, yields an empty stamp ID, which
        // counts as an unknown purchase.
        if (Utility.isNullOrEmpty(getStampIdFromDeveloperPayload(payload))) {
            ToyLog.i("In isPromotionPurchase, unknown purchase type!!! payload:" + payload);
            return true;
        }

        return false;
    }

    /**
     * @return 사용가능여부.
     */
    @Override
    public boolean isAvailableMultiQuantityPayment() {
        // Always true for this vendor. purchaseProduct nonetheless uses its quantity argument only
        // for logging.
        return true;
    }

    @Override
    public void purchaseProduct(@NonNull final Activity activity, @NonNull String productId, int quantity, final String developerPayload, final String obfuscatedAccountId, @NonNull final IABPurchaseCallback callback) {
        ToyLog.dd("[purchaseProduct] productId:" + productId + " quantity:" + quantity + " payload:" + developerPayload + " activity:" + activity + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onFailed(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            return;
        }

        if (Utility.isNullOrEmpty(productId))
        {
            ToyLog.e("PurchaseProduct parameter is invalid.");
            callback.onFailed(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            return;
        }

        // A miss covers products never checked, products evicted from the 20-entry cache, and
        // products fetched only through requestProductDetails, which does not fill the cache. All
        // of these are reported as a parameter error.
        ProductDetails productDetails = purchasableProductDetailsCache.get(productId);
        if (productDetails == null) {
            ToyLog.e("ProductDetails in PurchaseProduct parameter is invalid.");
            callback.onFailed(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            return;
        }

        initiatePurchaseFlow(activity, productDetails, developerPayload, obfuscatedAccountId, callback);
    }

    @Override
    public void queryPurchases(@NonNull final IABQueryPurchasesCallback callback) {
        ToyLog.dd("[queryPurchases] callback:" + callback);


        if (isNotReadyVendor()) {
            // Not ready and query failure both produce an empty list with no error, so callers
            // cannot tell "no purchases" apart from "query failed".
            callback.onResult(new ArrayList<>());
            return;
        }

        // Queries one-time products only; each result is wrapped with the INAPP type regardless of
        // its content.
        googleBillingClientHelper.queryPurchases(BillingClient.ProductType.INAPP, true, new GooglePlayBillingClientHelper.QueryPurchasesCallback() {

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In queryPurchases, Failed to query purchases. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(new ArrayList<>());
            }

            @Override
            public void onSuccess(@NonNull final List<Purchase> purchases) {
                // 찾았다. 여러개 일 수 있다.
                ToyLog.dd("In queryPurchases, Query purchases was successful.");

                List<PurchaseInterface> purchaseList = new ArrayList<>();
                for (Purchase purchase: purchases) {
                    purchaseList.add(new GoogleStorePurchase(BillingClient.ProductType.INAPP, purchase));
                }

                callback.onResult(purchaseList);
            }

        });
    }

    @Override
    public void querySubscriptionPurchase(@NonNull final IABQueryPurchasesCallback callback) {
        ToyLog.dd("[querySubscriptionPurchase] callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(new ArrayList<>());
            return;
        }

        // Same query as queryPurchases, but for subscriptions, with the same empty-list results on
        // failure.
        googleBillingClientHelper.queryPurchases(BillingClient.ProductType.SUBS, true, new GooglePlayBillingClientHelper.QueryPurchasesCallback() {

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In QuerySubscriptionPurchase, Failed to query subscription purchases. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(new ArrayList<>());
            }

            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                // 찾았다. 여러개 일 수 있다.
                ToyLog.dd("In querySubscriptionPurchase, Query subscription purchases was successful.");
                List<PurchaseInterface> purchaseList = new ArrayList<>();
                for (Purchase purchase: purchases) {
                    // Only unacknowledged subscriptions are returned. Of three subscriptions with
                    // one already acknowledged, the caller receives two.
                    if (purchase.isAcknowledged()) continue;

                    purchaseList.add(new GoogleStorePurchase(BillingClient.ProductType.SUBS, purchase));
                }

                callback.onResult(purchaseList);
            }

        });
    }

    @Override
    public void openSubscriptionManagement(@NonNull Activity activity, @Nullable String sku) {
        String url;
        // With a non-empty sku the Play subscription page is opened for that product and this
        // app's package. Otherwise the general subscription list opens.
        if (Utility.isNotEmpty(sku)) {
            String packageName = NexonStore.getPackageName();
            url = String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, sku, packageName);
        } else {
            url = PLAY_STORE_SUBSCRIPTION_URL;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }


    @Override
    public void openPaymentMethodsManagement(@NonNull Activity activity) {
        // Opens the Play payment-methods page through a plain VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(PLAY_STORE_PAYMENT_METHODS_URL));
        activity.startActivity(intent);
    }

    @Override
    public void requestStoreReview(@NonNull final Activity activity) {
        // Delegates straight to the review manager; no billing connection is needed.
        GoogleStoreReviewManager.requestStoreReview(activity);
    }

    @Override
    public void requestProductDetails(@NonNull final List<String> productIds, @NonNull final IABProductDetailsCallback callback) {
        ToyLog.dd("[requestProductDetails] productIds" + productIds + " callback:" + callback);

        if (isNotReadyVendor()) {
            Error error = Error.createError(Constants.ErrorCode.BillingIabNotInitializedError);
            callback.onResult(new ArrayList<>(), error);
            return;
        }

        // An empty ID list is refused before querying. Like the not-ready case, it delivers an
        // empty list together with an error.
        if (productIds.isEmpty()) {
            Error error = Error.createError(Constants.ErrorCode.BillingParameterInvalidError);
            callback.onResult(new ArrayList<>(), error);
            return;
        }

        googleBillingClientHelper.queryProductDetailsAsync(productIds, new GooglePlayBillingClientHelper.QueryProductDetailsCallback() {

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("In requestProductDetails, Failed queryProductDetailsAsync. ResponseCode:" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());

                Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(), billingResult.toString());

                callback.onResult(new ArrayList<>(), error);
            }

            @Override
            public void onSuccess(@NonNull List<ProductDetails> productDetailsList) {
                ToyLog.dd("In requestProductDetails, Finished queryProductDetailsAsync. ProductDetails result list count:" + productDetailsList.size());
                List<ProductInterface> productInterfaceList = new ArrayList<>();

                for (ProductDetails details: productDetailsList) {
                    ToyLog.dd("detail : " + details);
                    String productType = details.getProductType();
                    ProductInterface productInterface;
                    // Same type split as checkPurchasableProduct: SUBS gets the subscription
                    // wrapper and every other type the plain one.
                    if (BillingClient.ProductType.SUBS.equals(productType)) productInterface = new GoogleStoreSubscriptionProductDetails(details);
                    else productInterface = new GoogleStoreProductDetails(details);
                    productInterfaceList.add(productInterface);
                }

                // On success the error argument is null and the list holds one wrapper per
                // returned ProductDetails.
                callback.onResult(productInterfaceList, null);
            }

        });
    }

    @Override
    public String getStoreType() {
        return "gps";
    }

}
