package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.store.billing.Error;

import java.util.List;

/**
 * initializeIAB()
 * 초기화 함수.
 *
 * isAvailableMultiQuantityPayment()
 * 해당 스토어에서 멀티 상품 구매 가능 여부를 리턴하는 함수.
 *
 * checkPurchasableProduct()
 * 결제 가능한 상품 상태에 대해서 체크하는 함수.
 * ProductInterface를 리턴하거나 Error를 리턴함.
 *
 * requestProductDetails()
 * 리스트에 포함된 상품에 대한 상세 데이터를 요청하는 함수.
 * 성공 시 List<ProductInterface>를 리턴하고 실패 시 Error를 리턴함.
 *
 * purchaseProduct()
 * 실제 결제가 이루어지는 함수.
 * PurchaseInterface를 리턴함.
 *
 * queryPurchases()
 * List<PurchaseInterface>를 리턴함.
 *
 * consumeProduct()
 * 상품을 소모 처리 해주는 함수.
 *
 */

public interface VendorInterface {
    /**
     * Each store adapter implements this; callers should wait for IABInitCallback.onSuccess before
     * calling other methods.
     */
    void initializeIAB(Context context, String publicKey, @NonNull IABInitCallback callback);
    boolean isReadyVendor();
    /**
     * Kept alongside isReadyVendor so callers can test either state directly.
     */
    boolean isNotReadyVendor();
    boolean isPromotionPurchase(@NonNull PurchaseInterface purchaseInterface);
    boolean isAvailableMultiQuantityPayment();

    /**
     * Exactly one of prodResult or error is expected to be meaningful in the result.
     */
    void checkPurchasableProduct(@NonNull String productId, @NonNull IABPurchasableProductCallback callback);
    void requestProductDetails(@NonNull List<String> productIdList, @NonNull IABProductDetailsCallback callback);
    /**
     * quantity above one only makes sense where isAvailableMultiQuantityPayment() returns true;
     * oldProductId and stampId are not marked NonNull and may be null.
     */
    void purchaseProduct(@NonNull Activity activity, @NonNull String productId, int quantity, String oldProductId, String stampId, @NonNull IABPurchaseCallback callback);

    /**
     * The callback may be null when the caller does not need the outcome.
     */
    void consumeProduct(@NonNull String consumeToken, @Nullable IABConsumeCallback callback);
    /**
     * The result carries no Error, so a failed query can only surface through the list it passes.
     */
    void queryPurchases(@NonNull IABQueryPurchasesCallback callback);
    void dispose();

    String getStoreType();
    /**
     * Recovers the stamp id that purchaseProduct was given, read back from a purchase's developer
     * payload.
     */
    String getStampIdFromDeveloperPayload(String developerPayload);

    interface IABInitCallback {
        void onSuccess();
        void onFailedToRequest(int responseCode, String errorName, String message);
    }

    interface IABPurchasableProductCallback {
        void onResult(ProductInterface prodResult, Error error);
    }

    interface IABProductDetailsCallback {
        void onResult(List<ProductInterface> prodList, Error error);
    }

    interface IABPurchaseCallback {
        void onSuccess(PurchaseInterface purchaseInterface);
        void onFailed(Error error);
    }

    interface IABConsumeCallback {
        void onSuccess();
        void onFailed(Error error);
    }

    interface IABQueryPurchasesCallback {
        void onResult(List<PurchaseInterface> purchaseList);
    }
}
