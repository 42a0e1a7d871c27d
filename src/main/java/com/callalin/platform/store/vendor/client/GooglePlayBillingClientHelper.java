package com.callalin.platform.store.vendor.client;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * GooglePlayBillingClientHelper 클래스는 Google Play Billing Library Client 초기화 및 구글 스토어 응답 결과들을 처리합니다.
 * 또한 request 이후의 결과값들을 별도의 인터페이스를 통해 제공합니다.
 * <p>
 * 사용시 주의사항.
 * 가능한 Single Instance로 생성 후 사용하시길 권장드립니다. 또한 별도의 정의된 메소드 호출부 이외에 클래스에 접근시 null로 설정된 내부 변수들로 인한 에러가 발생할 수 있습니다.
 * </p>
 */
public class GooglePlayBillingClientHelper implements PurchasesUpdatedListener {

    /**
     * BillingClient 초기화시 필요한 리스너
     */
    public interface ConnectionCallback {
        /**
         * BillingClient의 초기화가 정상적으로 완료되었을 때 호출됩니다.
         */
        void onSuccess();

        /**
         * BillingClient의 초기화가 실패하였을 때 호출됩니다.
         *
         * @param billingResult 초기화에 관한 실패 정보
         */
        void onFailed(@NonNull BillingResult billingResult);
    }

    /**
     * PurchaseHistory Query 요청시 필요한 리스너
     */
    public interface QueryPurchaseHistoryCallback {
        /**
         * Purchase History Query 요청의 응답이 정상적일때 호출됩니다.
         *
         * @param purchaseHistoryRecords PurchaseHistoryRecord의 List
         */
        void onSuccess(@NonNull List<PurchaseHistoryRecord> purchaseHistoryRecords);

        /**
         * Purchase History Query 요청의 응답이 비정상적일 때 호출됩니다.
         *
         * @param billingResult 실패에 관한 응답 내용
         */
        void onFailed(@NonNull BillingResult billingResult);
    }

    /**
     * 결재 요청시 필요한 리스너
     */
    public interface PurchaseCallback {
        /**
         * 구매의 상태가 Purchased(결재 요청이 정상적으로 완료된) 때 호출됩니다.
         *
         * @param purchase 구매 요청 결과
         */
        void onSuccess(@NonNull Purchase purchase);

        /**
         * 구매 요청 중 이미 해당 Request의 Product ID가 사용자 아이템이 존재하는 경우 호출됩니다.
         *
         * @param purchase 구매 진행에 관한 응답 내용
         */
        void onAlreadyOwned(@NonNull Purchase purchase);

        /**
         * 구매 요청의 응답이 비정상적일 때 호출됩니다.
         *
         * @param billingResult 실패에 관한 응답 내용
         */
        void onFailed(@NonNull BillingResult billingResult);

        /**
         * 구매 요청시 결제가 Pending(보류) 상태일 때 호출됩니다.
         *
         * @param purchase 구매 진행에 관한 응답 내용
         */
        void onPending(@NonNull Purchase purchase);

        /**
         * 구매 요청시 응답이 찾을 수 없는 상태(Purchased/Pending형태 이외의 결과)일 때 호출됩니다.
         *
         * @param purchase 구매 진행에 관한 응답 내용
         */
        void onUnhandled(@NonNull Purchase purchase);

        /**
         * 구매 하려는 구독제 상품의 SubscriptionOffer가 정의되어 있지 않을때 호출됩니다.
         */
        void onNotAvailableSubscriptionOffer();
    }

    /**
     * PurchasesUpdatedListener 에서 구매 관련 응답 처리시 필요한 리스너
     */
    public interface OutOfAppPurchasesCallback {
        /**
         * OutOfAppPurchases가 발생했을 때 호출됩니다.
         *
         * @param purchases OutOfAppPurchases
         */
        void onPurchaseUpdated(@NonNull List<Purchase> purchases);
    }

    /**
     * Consume 요청시 필요한 리스너
     */
    public interface ConsumeCallback {
        /**
         * Consume이 정상적으로 호출 되었을 때 호출됩니다.
         *
         * @param purchaseToken Purchase Token
         */
        void onSuccess(@NonNull String purchaseToken);

        /**
         * Consume이 실패 했을 때 호출됩니다.
         *
         * @param billingResult 실패에 관한 응답 내용
         */
        void onFailed(@NonNull BillingResult billingResult);
    }

    /**
     * Acknowledge 요청시 필요한 리스너
     */
    public interface AcknowledgeCallback {
        /**
         * Acknowledge가 정상적으로 호출 되었을 때 호출됩니다.
         */
        void onSuccess();

        /**
         * Acknowledge가 실패 했을 때 호출됩니다.
         *
         * @param billingResult 실패에 관한 응답 내용
         */
        void onFailed(@NonNull BillingResult billingResult);
    }

    /**
     * QueryProductDetails 요청시 필요한 리스너
     */
    public interface QueryProductDetailsCallback {
        /**
         * ProductDetails의 정보가 정상적으로 가져왔 때 호출됩니다.
         *
         * @param productDetails ProductDetails List
         */
        void onSuccess(@NonNull List<ProductDetails> productDetails);

        /**
         * ProductDetails의 정보를 가져오지 못했을 때 호출됩니다.
         *
         * @param billingResult 실패에 관한 응답 내용
         */
        void onFailed(@NonNull BillingResult billingResult);
    }

    /**
     * QuerySkuDetails 요청시 필요한 리스너 (older billing library)
     */
    public interface QuerySkuDetailsCallback {
        void onSuccess(@NonNull List<SkuDetails> skuDetailsList);

        void onFailed(@NonNull BillingResult billingResult);
    }

    /**
     * QueryPurchases 요청시 필요한 리스너
     */
    public interface QueryPurchasesCallback {
        /**
         * 구매 요청한 Purchases의 정보가 정상적으로 가져 왔을 때 호출됩니다.
         *
         * @param purchases Purchases List
         */
        void onSuccess(@NonNull List<Purchase> purchases);

        /**
         * Purchases의 정보를 가져오지 못했을 때 호출됩니다.
         *
         * @param billingResult 실패에 관한 응답 내용
         */
        void onFailed(@NonNull BillingResult billingResult);
    }

    /**
     * 구글 결재를 위한 클라이언트
     */
    private BillingClient billingClient;
    /**
     * Set by setOutOfAppPurchasesCallback. When it is null, out-of-app updates are only logged.
     */
    private OutOfAppPurchasesCallback outOfAppPurchasesCallback;
    /**
     * Non-null only between initiatePurchaseFlow and the first resolving callback. While it is
     * set, updates are checked against the request fields below.
     */
    private PurchaseCallback purchaseResponseCallback;
    private String requestProductId;
    private String requestStampId;
    /**
     * 현재 결제를 위한 ProductDetails 가 subscription인지 inapp인지를 체크하기 위해 추가한 변수
     */
    private boolean isSubscriptionPurchases;

    /**
     * Constructor
     */
    public GooglePlayBillingClientHelper() {
        ToyLog.d("Create Google Billing Helper.");
    }

    /**
     * 요청 결과 처리이후의 구매 요청시 사용된 변수들을 clear합니다.
     */
    private void clearPurchaseResponse() {
        purchaseResponseCallback = null;
        requestProductId = null;
        requestStampId = null;
    }

    /**
     * 구매 정보들중에 권한을 부여할 수 있는(Purchased 상태인) 구매만 걸러냅니다.
     *
     * @param purchases BillingClient의 onPurchasesUpdated 수신 받은 구매정보
     * @return GrantEntitlementOnPurchases
     */
    private List<Purchase> filterGrantEntitlementOnPurchases(@Nullable List<Purchase> purchases) {
        // Null or empty input yields an immutable empty list. A non-empty input yields a new
        // mutable list.
        if (Utility.isNullOrEmpty(purchases)) {
            return Collections.emptyList();
        }

        List<Purchase> grantEntitlementOnPurchases = new LinkedList<>();
        for (Purchase purchase : purchases) {
            Purchase grantEntitlementOnPurchase = handlePurchase(purchase);
            if (grantEntitlementOnPurchase != null) {
                grantEntitlementOnPurchases.add(grantEntitlementOnPurchase);
            }
        }
        return grantEntitlementOnPurchases;
    }

    /**
     * Billing Client이 현재 지원하는 ProductType 들 입니다.
     */
    private Queue<String> getSupportedProductType() {
        // The returned queue is consumed by the chained queries below, so a fresh instance is
        // built for each call. When subscriptions are supported, INAPP is always queried before
        // SUBS.
        Queue<String> supportedProductTypes;
        // When the client is null this yields only INAPP, because areSubscriptionsSupported
        // returns false in that case.
        if (areSubscriptionsSupported()) {
            // A raw LinkedList is used, so the element type is unchecked. The constants are
            // Strings.
            supportedProductTypes = new LinkedList(Arrays.asList(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS));
        } else {
            supportedProductTypes = new LinkedList(Collections.singletonList(BillingClient.ProductType.INAPP));
        }
        return supportedProductTypes;
    }

    /**
     * 구글 스토어에서 응답받은 구매 정보가 Purchased 상태인지 확인합니다.
     *
     * @param purchase 구매 정보
     * @return Purchased 상태가 아닌 경우 null
     */
    private Purchase handlePurchase(@NonNull Purchase purchase) {
        ToyLog.d("Got a verified purchase: " + purchase);

        // Only PURCHASED qualifies. PENDING and UNSPECIFIED_STATE purchases return null and are
        // left out by filterGrantEntitlementOnPurchases.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return null;
        }
        return purchase;
    }

    /**
     * 구매 관련 구글 스토어 응답을 순차적으로 처리합니다. 또한 각각의 상태에 맞는 처리를 하고, PurchaseCallback로 결과값을 전달 합니다. 정상 처리시 응답값의
     * Product ID값과 현재 요청의 Product Id가 같지 않은 경우는 OutOfAppPurchases로 처리합니다.
     *
     * @param billingResult 구글 스토어 응답 값
     * @param purchases     구매 정보
     */
    private synchronized void handlePurchases(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK: {
                // isOutOfAppPurchases returns true when there is no pending callback or the list
                // is null or empty, so the else branch below always has a registered callback and
                // at least one purchase. That is why purchases.get(0) cannot fail there.
                if (isOutOfAppPurchases(purchases, purchaseResponseCallback)) {
                    ToyLog.d("onPurchasesUpdated() - Out Of App Purchases.");
                    if (outOfAppPurchasesCallback != null) {
                        // Out-of-app listeners receive only PURCHASED entries. Pending or
                        // unspecified purchases from outside the app are dropped here, and a null
                        // or empty list arrives as an empty list.
                        List<Purchase> grantEntitlementOnPurchases = filterGrantEntitlementOnPurchases(purchases);
                        outOfAppPurchasesCallback.onPurchaseUpdated(grantEntitlementOnPurchases);
                    }
                } else {
                    ToyLog.d("purchases item size:" + purchases.size());
                    // Only the first purchase reaches the PurchaseCallback. Any further purchases
                    // in the same update are neither forwarded here nor sent to
                    // outOfAppPurchasesCallback.
                    Purchase purchase = purchases.get(0);
                    if (purchaseResponseCallback != null) {
                        int state = purchase.getPurchaseState();
                        switch (state) {
                            case Purchase.PurchaseState.PURCHASED: {
                                ToyLog.v("onPurchasesUpdated() - Successful purchase.");
                                purchaseResponseCallback.onSuccess(purchase);
                                break;
                            }
                            case Purchase.PurchaseState.PENDING: {
                                ToyLog.v("onPurchasesUpdated() - the purchase is in a PENDING state.");
                                purchaseResponseCallback.onPending(purchase);
                                break;
                            }
                            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                            default: {
                                ToyLog.i("onPurchasesUpdated() - the purchase is in a unhandled state. state:" + state);
                                purchaseResponseCallback.onUnhandled(purchase);
                                break;
                            }
                        }
                        // The request state is cleared only after a callback fires. The next
                        // onPurchasesUpdated without a new initiatePurchaseFlow is then classed as
                        // out-of-app.
                        clearPurchaseResponse();
                    }
                }
                break;
            }
            // A cancel is reported only when a flow from this helper is pending.
            // handlePurchasesError then fails it without querying.
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                ToyLog.v("onPurchasesUpdated() - User canceled the purchase.");
                if (purchaseResponseCallback != null) {
                    handlePurchasesError(billingResult, purchaseResponseCallback);
                }
                break;
            }
            // Any other error code goes through handlePurchasesError, which may recover an already
            // owned or pending INAPP purchase.
            default:
                ToyLog.e("onPurchasesUpdated() - Got unknown error. response code: " + responseCode + " DebugMessage: " + billingResult.getDebugMessage());
                if (purchaseResponseCallback != null) {
                    handlePurchasesError(billingResult, purchaseResponseCallback);
                }
                break;
        }
    }

    /**
     * 구매 요청 관련 구글 스토어 응답이 실패한 경우에 구매 정보를 쿼리하여 아이템 복구를 위해 실행 합니다.
     * PurchaseCallback로 결과값을 전달 합니다. 1.BillingClient이 null 인경우 onFailed 2.Subscription 구매 요청이거나
     * 사용자가 취소한 경우 onFailed 3.아이템이 이미 획득된 경우 onAlreadyOwned
     *
     * @param originalBillingResult 구글 스토어 응답 결과
     * @param callback              구매요청에 대한 응답 결과를 위한 Callback
     */
    private void handlePurchasesError(@NonNull final BillingResult originalBillingResult, @NonNull final PurchaseCallback callback) {
        // With no client, the owned-purchase query cannot run, so the caller is failed directly
        // and the request state is reset.
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            callback.onFailed(originalBillingResult);
            clearPurchaseResponse();
            return;
        }

        int responseCode = originalBillingResult.getResponseCode();
        // Recovery by querying owned purchases runs only for in-app products and only for errors
        // other than a user cancel. Subscriptions and cancels fail at once with the original
        // result.
        if (isSubscriptionPurchases || responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            callback.onFailed(originalBillingResult);
            clearPurchaseResponse();
            return;
        }

        // INAPP is queried unfiltered (filterGranted false), so PENDING entries stay in the list
        // and can be reported through onPending below.
        queryPurchases(BillingClient.ProductType.INAPP, false, new QueryPurchasesCallback() {
            /**
             * 구매 요청의 실패시 구매 확인을 위하여 Query Purchases를 실행 하였을 때 실패한 경우 callback으로 실패처리를 합니다.
             *
             * @param billingResult 구글 스토어의 응답 정보
             */
            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.e("dispatchPendingStateItemAlreadyOwned(queryPurchases()) got an error response code: " + billingResult.getResponseCode() + ", DebugMessage: "
                        + billingResult.getDebugMessage());

                // The query's own error is only logged. The callback receives the original
                // purchase-flow error so the caller sees why the purchase failed.
                callback.onFailed(originalBillingResult);
                clearPurchaseResponse();
            }

            /**
             * 구매 요청의 실패시 구매 확인을 위하여 Query Purchases를 실행 하였을 때 성공한 경우 RequestProductId와 같은 Product ID를 의 Purchase를 확인하여
             * 구매된 경우 onAlreadyOwned, Pending인 경우 onPending으로 콜백을 처리합니다.
             *
             * @param purchases Purchases List
             */
            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                Purchase foundPurchase = null;
                for (Purchase purchase : purchases) {
                    // Each purchase is matched on its first product id only. requestProductId is
                    // dereferenced here, so this path relies on initiatePurchaseFlow having set it
                    // before the error arrived.
                    String productId = purchase.getProducts().get(0);
                    if (requestProductId.equals(productId)) {
                        foundPurchase = purchase;
                        break;
                    }
                }

                if (foundPurchase != null) {
                    if (foundPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        callback.onPending(foundPurchase);
                    } else {
                        // 해당 ProductType에 결재 요청한 아이템이 획득한 경우
                        callback.onAlreadyOwned(foundPurchase);
                    }
                } else {
                    // When nothing matches, the caller receives the original purchase-flow error,
                    // not the successful query result.
                    callback.onFailed(originalBillingResult);
                }

                clearPurchaseResponse();
            }
        });
    }

    /**
     * 현재 구글 스토어에서 처리된 구매 정보가 요청 PID, 요청 StampID와 다른 경우 OutOfAppPurchases로 판별하여 결과값을 return 합니다.
     *
     * @param purchases        구글 스토어에서 수신 받은 구매 정보
     * @param purchaseCallback requestProductId/requestStampId값과 비교하여 OutOfAppPurchases 판별을 위해 사용
     * @return 구매를 위한 purchaseCallback이 없거나, 현재 구글 스토어에서 처리된 구매 정보가 요청 PID, 요청 StampID와 다른 경우 true
     */
    private boolean isOutOfAppPurchases(@Nullable List<Purchase> purchases, @Nullable PurchaseCallback purchaseCallback) {
        if (purchaseCallback == null) {
            ToyLog.i("isOutOfAppPurchases:true, callback:null");
            return true;
        }

        if (purchases == null || purchases.isEmpty()) {
            ToyLog.i("isOutOfAppPurchases:true, purchases:null or empty");
            return true;
        }

        // Only the first purchase and its first product are examined. A batch whose first entry
        // matches the pending request is handled as the in-app result, even if it contains other
        // purchases.
        Purchase purchase = purchases.get(0);
        String productId = purchase.getProducts().get(0);
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String profileId = null;
        if (accountIdentifiers != null) {
            profileId = accountIdentifiers.getObfuscatedProfileId();
        }

        // requestProductId is the receiver here, with the Google product id as the argument. When
        // no flow has started, requestProductId is null, the comparison is false, and the purchase
        // is treated as out-of-app.
        if (!productId.equals(requestProductId)) {
            ToyLog.i("isOutOfAppPurchases:true, pid not equals. requestProductId:" + requestProductId + ", productId:" + productId);
            return true;
        }

        // The profile id is compared only when Google returned one. A purchase without account
        // identifiers, or with an empty profile id, still counts as in-app if the product id
        // matches.
        if (Utility.isNotEmpty(profileId) && !profileId.equals(requestStampId)) {
            ToyLog.i("isOutOfAppPurchases:true, stampId not equals. requestStampId:" + requestStampId + ", profileId:" + profileId);
            return true;
        }

        return false;
    }

    /**
     * 구매 후 해당 구매정보를 구글 스토어에 Acknowledge를 요청 처리 합니다. AcknowledgeCallback로 결과값을 전달 합니다.
     *
     * @param purchaseToken     Purchase에 나온 토큰값
     * @param acknowledgeCallback AcknowledgeCallback
     */
    public void acknowledgePurchase(@NonNull String purchaseToken, final AcknowledgeCallback acknowledgeCallback) {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();
            // Any code other than OK counts as a failure. The callback is optional, and when it is
            // null the result is only logged.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                ToyLog.e("Acknowledge purchase got an error response code: " + responseCode + ", DebugMessage: " + billingResult.getDebugMessage());
                if (acknowledgeCallback != null) {
                    acknowledgeCallback.onFailed(billingResult);
                }
            } else {
                ToyLog.d("Acknowledge purchase successful.");
                if (acknowledgeCallback != null) {
                    acknowledgeCallback.onSuccess();
                }
            }
        });
    }

    /**
     * 해당 단말에서 구독제 구매가 가능한 상태인지 여부를 리턴합니다. 지원이 가능한 단말인 경우 true가 리턴되고 해당 단말은 구독제 구매를 시도 할 수 있습니다. 반면 false인 경우에는 구독제 구매가
     * 불가능합니다.
     *
     * @return "is subscription support" response result
     */
    public boolean areSubscriptionsSupported() {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return false;
        }

        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        // Any code other than OK, including FEATURE_NOT_SUPPORTED, is logged as an error and
        // reported as false.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            ToyLog.e("areSubscriptionsSupported() got an error. response code: " + responseCode + " DebugMessage: " + billingResult.getDebugMessage());
        }

        boolean isSubscriptionsSupported = responseCode == BillingClient.BillingResponseCode.OK;
        return isSubscriptionsSupported;
    }

    /**
     * 해당 단품제 구매 정보를 구글 스토어에 Consume를 요청 처리 합니다. ConsumeCallback로 결과값을 전달 합니다. 일반적으로 Acknowledge처리를
     * 완료한 구매에 대해 해당 함수를 호출합니다. (해당 상품 소모처리가 이루어지고, 구글 스토어에서 해당 Purchase를 삭제합니다.)
     *
     * @param purchaseToken   Purchase에 나온 토큰값
     * @param consumeCallback OnConsumeResponseCallback
     */
    public void consumeAsync(@NonNull String purchaseToken, final ConsumeCallback consumeCallback) {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The token passed to onSuccess is the one returned by the library in its response.
        ConsumeResponseListener consumeResponseListener = (billingResult, currPurchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                ToyLog.e("Consume async got an error response code: " + responseCode + ", DebugMessage: " + billingResult.getDebugMessage());
                if (consumeCallback != null) {
                    consumeCallback.onFailed(billingResult);
                }
            } else {
                ToyLog.d("Consume async successful.");
                if (consumeCallback != null) {
                    consumeCallback.onSuccess(currPurchaseToken);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Google Play Billing Library Client를 종료 합니다. billingClient 인스턴스를
     * null로 설정하여 호출하면 안되는 객체의 사용을 막습니다.
     */
    public void destroy() {
        ToyLog.d("Destroying the Billing Client.");
        // Ending the connection and nulling the field makes every later call take its null-client
        // path.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Google Play Billing Library Client 의 연결 상태를 리턴합니다.
     *
     * @return "get connection state" response result
     */
    public int getConnectionState() {
        if (billingClient == null) {
            return BillingClient.ConnectionState.DISCONNECTED;
        }
        return billingClient.getConnectionState();
    }

    /**
     * 구글 스토어에 구글 결재 요청을 처리하기 위해 BillingClient의 launchBillingFlow를 호출 합니다. 결과값은 purchaseCallback 전달합니다. 혹시 모를 OutOfAppPurchases의
     * 판별을 위해 요청 Product ID를 저장합니다.
     *
     * @param activity           Activity
     * @param productDetails     Google Play Store의 ProductDetails
     * @param obfuscatedAccountId Google Purchase Support를 위한 UserId 값
     * @param stampId            Google Purchase Support를 위한 StampId 값
     * @param purchaseCallback    구매요청에 대한 응답 결과를 위한 Callback
     */
    public void initiatePurchaseFlow(@NonNull Activity activity, @NonNull ProductDetails productDetails, @Nullable String obfuscatedAccountId, @Nullable String stampId,
                                     @NonNull PurchaseCallback purchaseCallback) {
        // Every public entry point returns silently when the client is null. In that case the
        // supplied callback is never invoked, so callers must check isReady first.
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        ToyLog.d("Launching in-app purchase flow.");
        BillingFlowParams.ProductDetailsParams productDetailParams;

        // This flag is set on every flow launch and read later by handlePurchasesError. It
        // reflects the most recent launch, even one that returned early for a missing offer.
        isSubscriptionPurchases = BillingClient.ProductType.SUBS.equals(productDetails.getProductType());
        // for Subscription
        if (isSubscriptionPurchases) {
            // A subscription cannot be bought without an offer token. With no offer details,
            // onNotAvailableSubscriptionOffer fires and no request state is stored, so a later
            // update is treated as out-of-app.
            if (Utility.isNullOrEmpty(productDetails.getSubscriptionOfferDetails())) {
                purchaseCallback.onNotAvailableSubscriptionOffer();
                return;
            }
            // The first offer in the list is always used. Its order is the one returned by
            // ProductDetails.
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build();
        } else { // for InApp
            productDetailParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        }

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        // Exactly one product is sent per flow, and the offer is always marked as personalized.
        billingFlowParamsBuilder.setProductDetailsParamsList(Collections.singletonList(productDetailParams)).setIsOfferPersonalized(true);

        // An empty or null account id is not set on the builder.
        if (Utility.isNotEmpty(obfuscatedAccountId)) {
            billingFlowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
        }

        if (Utility.isNotEmpty(stampId)) {
            billingFlowParamsBuilder.setObfuscatedProfileId(stampId);
            requestStampId = stampId;
        }

        // The callback and product id are stored just before launching. Any early return above
        // leaves the previous request state untouched.
        purchaseResponseCallback = purchaseCallback;
        requestProductId = productDetails.getProductId();

        // Start the purchase flow
        billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
    }

    /**
     * Google Play Billing Library Client가 동작 가능한 상태인지 판별하고 결과를 리턴합니다.
     *
     * @return "is ready" response result
     */
    public boolean isReady() {
        // Both isReady and the connection state are checked. getConnectionState returns
        // DISCONNECTED for a null client, so this evaluates to false before a connection is made
        // and after destroy.
        return billingClient != null && billingClient.isReady() && getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * PurchasesUpdatedListener override method. 사용자의 구매 행동의 업데이트시 호출되어 billingResult, purchases에 대한 처리후 결과값을 전달합니다.
     *
     * @param billingResult 구글 스토어 응답 결과
     * @param purchases     구매 정보
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        handlePurchases(billingResult, purchases);
    }

    /**
     * 구글 결재를 위한 ProductId에 대한 ProductDetails들을 리턴합니다.
     *
     * @param requestProductIds ProductId List
     * @param productDetailsCallback QueryProductDetailsResponseCallback 응답 결과를 위한 Callback
     */
    public void queryProductDetailsAsync(@NonNull List<String> requestProductIds, @NonNull QueryProductDetailsCallback productDetailsCallback) {
        List<ProductDetails> responseProductDetailList = new LinkedList<>();
        queryProductDetailsAsync(getSupportedProductType(), requestProductIds, responseProductDetailList, productDetailsCallback);
    }

    /**
     * 해당 ProductType의 Purchase들을 조회하여 리턴합니다. 해당 함수를 호출하는 외부에서는 실패시
     * QueryPurchasesCallback로 에러로 응답을 받을 수 있습니다.
     *
     * @param productType ProductType
     * @param filterGranted Filter Granted Purchases
     * @param callback    구매 state 응답 결과를 위한 Callback
     */
    public void queryPurchases(String productType, boolean filterGranted, @NonNull QueryPurchasesCallback callback) {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
            ToyLog.d("Response from Query Purchases form ProductType(" + productType + ")");
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                ToyLog.e("Querying purchases(" + productType + ") got an error. response code: " + billingResult.getResponseCode() + ", DebugMessage: "
                        + billingResult.getDebugMessage());
                callback.onFailed(billingResult);
                return;
            }

            ToyLog.d("Querying purchases successful.");
            // With filterGranted set, only PURCHASED entries are returned. Otherwise the raw list
            // is passed through, including PENDING ones.
            if (filterGranted) {
                List<Purchase> grantEntitlementOnPurchases = filterGrantEntitlementOnPurchases(purchases);
                callback.onSuccess(grantEntitlementOnPurchases);
            } else {
                callback.onSuccess(purchases);
            }
        });
    }

    /**
     * 구글 결제에 대한 구매 state 변화 처리를 위해 필요한 리스너를 등록합니다.
     *
     * @param outOfAppPurchasesCallback outOfAppPurchasesCallback
     */
    public void setOutOfAppPurchasesCallback(OutOfAppPurchasesCallback outOfAppPurchasesCallback) {
        this.outOfAppPurchasesCallback = outOfAppPurchasesCallback;
    }

    /**
     * BillingClient를 사용하기 위해서는 초기화가 필요합니다. BillingClient 초기화에 성공한 후 구글 결재를 위한 API를 호출 할 수 있습니다. 해당 함수를 호출하는 외부에서는 성공/실패시 ConnectionCallback
     * 을 통해 onSuccess/onFailed를 응답 받을 수 있습니다.
     *
     * @param context  Context
     * @param callback 응답 결과를 위한 Callback
     */
    public void startServiceConnection(@NonNull Context context, @NonNull ConnectionCallback callback) {
        ToyLog.d("Creating Billing Client.");
        // Each call builds a new BillingClient without ending an existing one. This helper is
        // registered as the purchases listener, so every purchase update is routed through
        // handlePurchases.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

        ToyLog.d("Starting setup.");
        billingClient.startConnection(new BillingClientStateListener() {
            /**
             * Google Play와 연결이 종료될 때 호출됩니다. 재접속은 시도하지 않습니다.
             */
            @Override
            public void onBillingServiceDisconnected() {
                ToyLog.d("Service disconnected.");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                ToyLog.d("Setup finished. Response code: " + billingResult.getResponseCode() + ", DebugMessage: " + billingResult.getDebugMessage());
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    ToyLog.d("Setup successful.");
                    callback.onSuccess();
                } else {
                    callback.onFailed(billingResult);
                    // After a failed setup the client is ended and nulled, so later calls hit the
                    // null guards until startServiceConnection is called again.
                    destroy();
                }
            }
        });
    }

    /**
     * 구글 결재를 위한 subscription, inapp의 ProductId에 대한 ProductDetails들을 리턴합니다.
     *
     * @param requestProductTypes 요청할 ProductType List
     * @param requestProductIds   요청할 Product ID List
     * @param responseProductDetailList 응답한 ProductDetail List
     * @param callback 응답 결과(responseProductDetailList)를 위한 Callback
     */
    private void queryProductDetailsAsync(@NonNull Queue<String> requestProductTypes, @NonNull List<String> requestProductIds,
                                          @NonNull List<ProductDetails> responseProductDetailList, @NonNull QueryProductDetailsCallback callback) {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        // The queries run one product type at a time. Each response triggers the next poll, and
        // the accumulated list is delivered once the queue is empty.
        if (requestProductTypes.isEmpty()) {
            callback.onSuccess(responseProductDetailList);
            return;
        }

        String requestProductType = requestProductTypes.poll();
        // poll returns null only when the queue is empty, so this guard mirrors the isEmpty check
        // above.
        if (requestProductType == null) {
            callback.onSuccess(responseProductDetailList);
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // The same product ids are requested under every type. Ids that do not exist for a given
        // type come back absent instead of causing an error.
        for (String requestProductId : requestProductIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(requestProductId)
                    .setProductType(requestProductType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            ToyLog.d("Response from Query ProductDetails(" + requestProductType + "). productDetailsList: " + productDetailsList);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                ToyLog.e("onProductDetailsResponse(" + requestProductType + ") - Got unknown error. response code: " + responseCode + " DebugMessage: "
                        + billingResult.getDebugMessage());
                // The first failing type ends the chain. Details already gathered for earlier
                // types are discarded, and onSuccess is never called.
                callback.onFailed(billingResult);
                return;
            }

            // A null or empty result for one type adds nothing. The chain still moves on to the
            // next type.
            if (!Utility.isNullOrEmpty(productDetailsList)) {
                responseProductDetailList.addAll(productDetailsList);
            }

            queryProductDetailsAsync(requestProductTypes, requestProductIds, responseProductDetailList, callback);
        });
    }

    /**
     * 지난 구매내역을 조회할 때 사용할 수 있습니다. 지원하는 ProductType들의 PurchaseHistory를 리턴합니다.
     *
     * @param callback 구매내역을 응답받기 위한 Callback
     */
    public void queryPurchaseHistoryAsync(@NonNull QueryPurchaseHistoryCallback callback) {
        List<PurchaseHistoryRecord> purchaseHistoryRecords = new LinkedList<>();
        queryPurchaseHistoryAsync(getSupportedProductType(), purchaseHistoryRecords, callback);
    }

    /**
     * 지원하는 모든 ProductType의 구매 정보(Purchased 상태)를 조회합니다.
     *
     * @param callback 구매 정보 응답 결과를 위한 Callback
     */
    public void queryPurchases(@NonNull QueryPurchasesCallback callback) {
        List<Purchase> purchasesList = new LinkedList<>();
        queryPurchases(getSupportedProductType(), purchasesList, callback);
    }

    /**
     * Query PurchaseHistory를 위한 callback 입니다.
     *
     * @param requestProductTypes        요청할 ProductType List
     * @param purchaseHistoryRecordList  응답한 PurchaseHistory List
     * @param purchaseHistoryResponseCallback Query PurchaseHistory를 위한 Callback
     */
    private void queryPurchaseHistoryAsync(@NonNull Queue<String> requestProductTypes, @NonNull List<PurchaseHistoryRecord> purchaseHistoryRecordList,
                                           @NonNull QueryPurchaseHistoryCallback purchaseHistoryResponseCallback) {
        // The history is gathered type by type, in the same way as product details. An empty queue
        // immediately yields the accumulated list.
        if (requestProductTypes.isEmpty()) {
            purchaseHistoryResponseCallback.onSuccess(purchaseHistoryRecordList);
            return;
        }

        String requestProductType = requestProductTypes.poll();
        PurchaseHistoryResponseListener purchaseHistoryResponseListener = (billingResult, purchaseHistoryRecords) -> {
            ToyLog.d("Response from Query Purchases History(" + requestProductType + "). purchaseHistoryRecordList: " + purchaseHistoryRecords);
            // A failure for any type stops the chain and reports only that type's result.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseHistoryResponseCallback.onFailed(billingResult);
                return;
            }

            if (!Utility.isNullOrEmpty(purchaseHistoryRecords)) {
                purchaseHistoryRecordList.addAll(purchaseHistoryRecords);
            }

            queryPurchaseHistoryAsync(requestProductTypes, purchaseHistoryRecordList, purchaseHistoryResponseCallback);
        };
        queryPurchaseHistoryAsync(requestProductType, purchaseHistoryResponseListener);
    }

    /**
     * PurchaseHistoryResponse를 위한 BillingClient의 queryPurchaseHistoryAsync 를 실행 합니다.
     *
     * @param requestProductType              Product Type 구분자 String Value
     * @param purchaseHistoryResponseListener Query PurchaseHistory를 위한 Callback
     */
    private void queryPurchaseHistoryAsync(final String requestProductType, @NonNull PurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(requestProductType)
                        .build();

        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, (billingResult, purchaseHistoryRecords) -> {
            ToyLog.d("querying purchases history. productType: " + requestProductType);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                ToyLog.e("querying purchases history got an error. response code: " + billingResult.getResponseCode() + ", DebugMessage: " + billingResult.getDebugMessage());

            } else if (purchaseHistoryRecords == null) {
                ToyLog.e("querying purchases history got an error. response code: 0, purchaseHistoryRecordList is null");

            } else {
                ToyLog.d("querying purchases history purchases successful.");

            }

            purchaseHistoryResponseListener.onPurchaseHistoryResponse(billingResult, purchaseHistoryRecords);
        });
    }

    /**
     * {@link #queryPurchases(String, boolean, QueryPurchasesCallback)}의 추가 Wrapper 개념 입니다.
     *
     * @param requestProductTypes 요청할 ProductType List
     * @param purchasesList       응답한 Purchases List
     * @param callback            Query Purchases를 위한 Callback
     */
    private void queryPurchases(@NonNull Queue<String> requestProductTypes, @NonNull List<Purchase> purchasesList, @NonNull QueryPurchasesCallback callback) {
        // This wrapper collects PURCHASED purchases across all supported types. Each per-type
        // query uses filterGranted true.
        if (requestProductTypes.isEmpty()) {
            callback.onSuccess(purchasesList);
            return;
        }

        String productType = requestProductTypes.poll();
        queryPurchases(productType, true, new QueryPurchasesCallback() {
            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                ToyLog.d("Success response from Query Purchases(" + productType + "). purchases: " + purchases);
                if (!Utility.isNullOrEmpty(purchases)) {
                    purchasesList.addAll(purchases);
                }

                queryPurchases(requestProductTypes, purchasesList, callback);
            }

            @Override
            public void onFailed(@NonNull BillingResult billingResult) {
                ToyLog.d("Failed response from Query Purchases(" + productType);
                // The first failing type aborts the whole collection, and purchases found for
                // earlier types are not delivered.
                callback.onFailed(billingResult);
            }
        });
    }

    /**
     * 구글 결재를 위한 inapp ProductId에 대한 SkuDetails들을 리턴합니다. (older billing library)
     */
    public void querySkuDetailsAsync(@NonNull List<String> requestProductIds, @NonNull QuerySkuDetailsCallback callback) {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(requestProductIds).setType(BillingClient.ProductType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onFailed(billingResult);
                return;
            }
            callback.onSuccess(skuDetailsList == null ? Collections.<SkuDetails>emptyList() : skuDetailsList);
        });
    }

    /**
     * SkuDetails 로 구글 결재 요청을 처리합니다. (older billing library) 결과값은 purchaseCallback 전달합니다.
     */
    public void initiatePurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails, @Nullable String obfuscatedAccountId, @Nullable String stampId,
                                     @NonNull PurchaseCallback purchaseCallback) {
        if (billingClient == null) {
            ToyLog.d("BillingClient is null. Try startServiceConnection().");
            return;
        }

        isSubscriptionPurchases = BillingClient.ProductType.SUBS.equals(skuDetails.getType());
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        if (Utility.isNotEmpty(obfuscatedAccountId)) {
            billingFlowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
        }
        if (Utility.isNotEmpty(stampId)) {
            billingFlowParamsBuilder.setObfuscatedProfileId(stampId);
            requestStampId = stampId;
        }

        purchaseResponseCallback = purchaseCallback;
        requestProductId = skuDetails.getSku();
        billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
    }
}
