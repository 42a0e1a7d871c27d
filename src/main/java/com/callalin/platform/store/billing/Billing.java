/*
 * Static entry points for in-app billing: each method builds a Transaction or a server request,
 * hands it to an Order from OrderFactory, to the vendor or to the request postman, and reports the
 * outcome through a callback supplied by the caller. Payment, finish and simulation drive an Order
 * through its states. Under delivery version 2, a successful payment that is not a subscription is
 * then passed to BillingDeliverer before the callback fires. LoadingProgressBar is shared state:
 * the methods that show it leave it to their completion path to dismiss it. Restore chains the
 * item restore and the subscription restore, so one callback receives both lists.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyCheckCountryRequest;
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 기능을 제공한다.
 */
public class Billing {
    /**
     * {@link #checkPurchasableItem} API 연산 완료 시 호출된다.
     */
    public interface CheckPurchasableItemCallback {
        /**
         * {@link #checkPurchasableItem} 연산을 종료 한다.
         * @param storeItem - {@link StoreItem}
         * @param error - {@link Error}
         */
        void onCompleted(StoreItem storeItem, Error error);
    }

    /**
     * {@link #finish} 연산 완료 시 호출된다.
     */
    public interface FinishCallback {
        /**
         * {@link #finish} 연산을 종료 한다.
         * @param t {@link Transaction}
         */
        void onFinished(@NonNull Transaction t);
    }

    /**
     * {@link #restore} 연산 완료 시 호출된다.
     */
    public interface RestoreCallback {
        /**
         * {@link #restore} 연산을 종료한다.
         * @param rs {@link List<Transaction>}
         */
        void onRestored(List<Transaction> rs);
    }

    /**
     * {@link #requestPayment} 연산 완료 시 호출된다.
     */
    public interface RequestPaymentCallback {
        /**
         * {@link #requestPayment} 연산을 종료한다.
         * @param t  {@link Transaction}
         */
        void onRequestPaymentCompleted(Transaction t);
    }

    /**
     * {@link #requestProducts} 연산 완료 시 호출된다.
     */
    public interface RequestProductsCallback {
        /**
         * {@link #requestProducts} 연산을 종료한다.
         * @param products {@link List<Product>}
         * @param error {@link Error}
         */
        void onRequestProductsCompleted(List<Product> products, Error error);
    }

    /**
     * 대상 아이템의 구매 가능 여부를 확인한다.
     * @param clientId clientId
     * @param userId 사용자 id
     * @param itemCode 대상 itemCode
     * @param callback 수신 콜백 함수 {@link CheckPurchasableItemCallback}
     */
    public static void checkPurchasableItem(@NonNull   String      clientId,
                                            @NonNull   String      userId,
                                            @NonNull   String      itemCode,
                                            @NonNull   CheckPurchasableItemCallback callback){
        // Asks the server whether the item can be bought. On a non-success code the callback gets
        // a null StoreItem and an Error built from the result's code, text and detail. Otherwise
        // it gets a StoreItem carrying is_purchasable and a null error.
        NXToyCheckCountryRequest request = new NXToyCheckCountryRequest(clientId, userId, itemCode);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                callback.onCompleted(null, Error.createError(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            // The cast relies on a successful response to this request being an
            // NXToyCheckCountryResult; anything else would throw ClassCastException inside the
            // callback.
            NXToyCheckCountryResult checkCountryResult = (NXToyCheckCountryResult)result;

            callback.onCompleted(new StoreItem(itemCode, checkCountryResult.is_purchasable), null);
        });
    }

    /**
     * {@link PaymentInfo} 를 통해 전달받은 데이터를 기준으로 결제 및 지급을 요청한다.
     * @param paymentInfo {@link PaymentInfo}
     * @param activity {@link Activity}
     * @param callback 수신 콜백 함수 {@link RequestPaymentCallback}
     */
    public static void requestPayment(@NonNull   PaymentInfo  paymentInfo,
                                      @NonNull   Activity     activity,
                                      @NonNull   RequestPaymentCallback callback) {
        String itemCode = paymentInfo.getItemId();
        String characterId = paymentInfo.getCharacterId();

        // Stamp parameters hold only a non-empty item id and character id, so with both empty the
        // transaction gets an empty JSON object. A JSONException is only logged, and any key put
        // before it stays.
        JSONObject stampParams = new JSONObject();
        try {
            if (Utility.isNotEmpty(itemCode)) {
                stampParams.put("item_id", itemCode);
            }

            if (Utility.isNotEmpty(characterId)) {
                stampParams.put("character_id", characterId);
            }
        } catch (JSONException e) {
            ToyLog.e("in requestPayment exception: " + e.getMessage());
        }

        Transaction transaction;
        // Initialized is the state from which BillingOrder.process starts at
        // OrderVendorCheckState. Every purchase field the order needs is copied from paymentInfo
        // into the transaction here.
        transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setInflowPath(paymentInfo.getInflowPath())
                .setInflowTransactionId(paymentInfo.getInflowTransactionId())
                .setStampParameters(stampParams)
                .setQuantity(paymentInfo.getQuantity())
                .setMaxQuantity(paymentInfo.getMaxQuantity())
                .setMultiQuantityEnabled(paymentInfo.isMultiQuantityEnabled());

        // Delivery version 2 refuses serverless payments up front: the transaction is marked
        // Failed with StoreUserSettingError, and the callback fires before the progress bar is
        // shown, so no dismiss is needed on this path.
        boolean unsupported = NexonStore.getDeliveryVersion() == 2 && paymentInfo.isServerless();
        if (unsupported) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.StoreUserSettingError;
            transaction.setError(Error.createError(errorCode.getValue(),
                    errorCode.getMessage(), "delivery 2.0 does not support payment for serverless."));
            transaction.setState(Transaction.State.Failed);

            callback.onRequestPaymentCompleted(transaction);
            return;
        }

        // The bar is shown before the order runs; each branch of the completion callback below
        // decides whether to dismiss it.
        LoadingProgressBar.show(activity);

        Order order = OrderFactory.createOrder(transaction);
        order.setActivity(activity);

        order.process(transaction1 -> {
            // Under delivery version 1 the bar is dismissed on error, or on success when the
            // payment is not serverless. A successful serverless payment reaches the callback with
            // the bar still showing.
            if (1 == NexonStore.getDeliveryVersion()) {
                if (transaction1.getError() != null) {
                    LoadingProgressBar.dismiss();
                }

                if (transaction1.getError() == null && !paymentInfo.isServerless()) {
                    LoadingProgressBar.dismiss();
                }

                callback.onRequestPaymentCompleted(transaction1);
            } else {
                // Under any other delivery version, subscriptions and transactions whose inflow
                // path is "eve" skip delivery. Errored transactions skip it too, and all these
                // cases dismiss the bar and report at once.
                boolean needsDelivery = true;
                if (transaction1.getProductType() == Transaction.Type.Subscription) {
                    needsDelivery = false;
                  }

                if (!needsDelivery || "eve".equals(transaction1.getInflowPath())) {
                    needsDelivery = false;
                }

                if (transaction1.getError() != null || !needsDelivery) {
                    LoadingProgressBar.dismiss();
                    callback.onRequestPaymentCompleted(transaction1);
                    return;
                }

                // BillingDeliverer works on a queue, so the single transaction is wrapped in a
                // one-element list.
                LinkedList<Transaction> transactions = new LinkedList<>();
                transactions.add(transaction1);

                (new BillingDeliverer(transactions, rs -> {
                    // With one queued transaction, the deliverer's result list is empty only when
                    // the tracker reports Refund. In that case the transaction is marked Failed
                    // with UnknownError and the detail "Refunded transaction.". In every other
                    // case the deliverer has already set Finished or Failed on this same object.
                    if (rs.isEmpty()) {
                        Constants.ErrorCode codeError = Constants.ErrorCode.UnknownError;
                        Error error = (Error.createError(codeError.getValue(),
                                codeError.getMessage(), "Refunded transaction."));

                        transaction1.setError(error);

                        ToyLog.e("Failure during processing delivery. code:" + error.getCode() + ", message:" + error.getMessage() + ", transaction:" + transaction1);
                        transaction1.setState(Transaction.State.Failed);
                    }

                    LoadingProgressBar.dismiss();
                    callback.onRequestPaymentCompleted(transaction1);
                })).start();
            }
        });
    }

    /**
     * productIds에 해당하는 스토어의 Product 정보를 조회 한다.
     * @param productIds productId 목록
     * @param callback 수신 콜백 함수 {@link RequestProductsCallback}
     */
    public static void requestProducts(@NonNull List<String> productIds, @NonNull RequestProductsCallback callback) {
        // Duplicates are removed through a HashSet before trimming, so the id order follows the
        // set, not the input. For example, "a" and " a" both survive the set and both become "a".
        // Blank ids are dropped, and a null or empty input still calls the vendor with an empty
        // list.
        List<String> ids = new ArrayList<>();
        if (!Utility.isNullOrEmpty(productIds)) {
            Set<String> uniqueProductIds = new HashSet<>(productIds);
            for (String productId : uniqueProductIds) {
                productId = productId.trim();
                if (Utility.isNotEmpty(productId)) {
                    ids.add(productId);
                }
            }
        }

        VendorHolder.get().requestProductDetails(ids, (detail, error) -> {
            List<Product> fillProducts = new ArrayList<>();
            if (error != null) {
                ToyLog.e("in requestProducts, error:" + error);
            } else {
                // Each requested id the vendor did not return is added as a placeholder Product
                // built from the id alone, after the vendor-detailed products. Example: requesting
                // a, b and c with details returned only for a yields Product(details of a),
                // Product(b), Product(c). On error the callback gets an empty list.
                List<String> productDetailIds = new ArrayList<>(ids);
                for (ProductInterface productInterface : detail) {
                    fillProducts.add(new Product(productInterface));
                    productDetailIds.remove(productInterface.getProductId());
                }

                for (String productDetailId : productDetailIds) {
                    fillProducts.add(new Product(productDetailId));
                }
            }
            callback.onRequestProductsCompleted(fillProducts, error);
        });
    }

    /**
     * 결제를 시뮬레이션한다.
     * @param activity {@link Activity}
     * @param productId productId
     * @param isPromotion 프로모션 구매 여부
     * @param callback 수신 콜백 함수 {@link RequestPaymentCallback}
     */
    public static void simulatePayment(Activity activity, String productId, boolean isPromotion, @NonNull RequestPaymentCallback callback) {
        // For a promotion, the private overload receives as its encrypted user id the hex string
        // of the encrypted constant; otherwise it receives null.
        simulatePayment(activity, productId, isPromotion ? NXByteUtil.bytesToHexString((new NXCrypto()).encrypt("store.billing.simulate.promo".getBytes(), NXToyCryptoType.COMMON, 0L)) : null, callback);
    }

    /**
     * 과거에 구매한 아이템과 구독을 복구한다.
     * @param activity {@link Activity}
     * @param restoreInfo {@link RestoreInfo}
     * @param requestProgressVisible indicate progress Activity is visible
     * @param callback 수신 콜백 함수 {@link RestoreCallback}
     */
    public static void restore(@Nullable  Activity activity, @NonNull RestoreInfo restoreInfo, boolean requestProgressVisible, @NonNull RestoreCallback callback) {
        // The bar is shown only when requested, but it is dismissed unconditionally once
        // subscriptions are restored.
        if (requestProgressVisible) LoadingProgressBar.show(activity);

        final List<Transaction> rs = new LinkedList<>();

        // The subscription restore starts only after the item restore has reported, so the list
        // holds item transactions first and subscription transactions after them.
        Restore.restore(restoreInfo, rs1 -> {
            rs.addAll(rs1);

            Restore.restoreSubscriptions(restoreInfo, rs2 -> {
                LoadingProgressBar.dismiss();
                rs.addAll(rs2);

                callback.onRestored(rs);
            });
        });
    }

    /**
     * stampToken 에 해당하는 트랜잭션을 완료 처리한다.
     * @param stampToken stampToken
     * @param callback 수신 콜백 함수 {@link FinishCallback}
     * @see #requestPayment
     */
    public static void finish(final String stampToken, @NonNull FinishCallback callback) {
        // The transaction is built as a Verified in-app purchase carrying only the stamp token;
        // BillingOrder starts Verified transactions at OrderFinishState.
        final Transaction tx = new Transaction(Transaction.State.Verified)
                .setProductType(Transaction.Type.Inapp)
                .setStampToken(stampToken);

        // A null or empty token fails at once with BillingParameterInvalidError, and the order is
        // never created.
        if (Utility.isNullOrEmpty(stampToken)) {
            LoadingProgressBar.dismiss();
            tx.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            callback.onFinished(tx);
            return;
        }

        Order order = OrderFactory.createOrder(tx);
        order.process(tx1 -> {
            LoadingProgressBar.dismiss();

            callback.onFinished(tx1);
        });

    }

    private static void simulatePayment(final Activity activity, final String productId, final String encryptedUserId, @NonNull RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);

        // SimulateInitialized routes BillingOrder to OrderSimulateVendorCheckState instead of the
        // normal vendor check.
        final Transaction transaction = new Transaction(Transaction.State.SimulateInitialized);
        transaction.setProductId(productId);
        transaction.setEncryptedUserId(encryptedUserId);

        // Simulation runs only when the store type is "gps"; any other store fails with
        // BillingVendorServiceUnavailableError before an order is created.
        if (!"gps".equals(VendorHolder.get().getStoreType())) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
            transaction.setState(Transaction.State.Failed);

            callback.onRequestPaymentCompleted(transaction);
            ToyLog.d("Simulate purchase service unavailable in store");
            return;
        }

        Order order = OrderFactory.createOrder(transaction);
        order.setActivity(activity);
        order.process(tx -> {
            LoadingProgressBar.dismiss();
            callback.onRequestPaymentCompleted(tx);
        });
    }
}
