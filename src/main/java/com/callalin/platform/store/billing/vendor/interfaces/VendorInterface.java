/*
 * The contract a store vendor fills. Call initializeIAB first: its callback reports success, or
 * failure with a response code and message. After that, isReadyVendor tells whether the vendor can
 * take calls. Product, purchase, consume and query calls answer through callbacks that carry an
 * ErrorCode or a list. The host forwards activity results through handleActivityResult, and
 * dispose ends the vendor's use.
 */
package com.callalin.platform.store.billing.vendor.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;

import java.util.List;

/**
 * The older store vendor interface (error-code callbacks, no quantity, activity results handed
 * in), which the older VendorHolder loads and its Google managers implement.
 */
public interface VendorInterface {
    void initializeIAB(Context context, String publicKey, @NonNull IABInitCallback callback);
    boolean isReadyVendor();
    boolean isNotReadyVendor();
    boolean isPromotionPurchase(@NonNull PurchaseInterface purchaseInterface);

    void checkPurchasableProduct(@NonNull String productId, @NonNull IABPurchasableProductCallback callback);
    void requestProductDetails(@NonNull List<String> productIds, @NonNull IABProductDetailsCallback callback);
    /**
     * The payload and account id have no null annotation, so callers may pass null and
     * implementations must accept it.
     */
    void purchaseProduct(@NonNull Activity activity, @NonNull String productId, String payload, String accountId, @NonNull IABPurchaseCallback callback);
    /**
     * The callback is nullable, so an implementation must be able to consume with no one to tell.
     */
    void consumeProduct(@NonNull String productId, @Nullable IABConsumeCallback callback);
    void queryPurchases(@NonNull IABQueryPurchasesCallback callback);
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    void dispose();

    String getStoreType();
    /**
     * Gets the stamp id back from the developer payload that went out with a purchase; the format
     * of the payload is up to the implementation.
     */
    String getStampIdFromDeveloperPayload(String developerPayload);

    interface IABInitCallback {
        void onSuccess();
        /**
         * The failure carries a raw int response code, not an ErrorCode as the other callbacks do.
         */
        void onFailedToRequest(int responseCode, String message);
    }

    interface IABPurchasableProductCallback {
        void onResult(ProductInterface product, ErrorCode errorCode);
    }

    interface IABProductDetailsCallback {
        void onResult(List<ProductInterface> productList, ErrorCode errorCode);
    }

    interface IABPurchaseCallback {
        void onSuccess(PurchaseInterface purchaseInterface);
        void onFailed(ErrorCode errorCode);
    }

    interface IABConsumeCallback {
        void onSuccess();
        void onFailed(ErrorCode errorCode);
    }

    interface IABQueryPurchasesCallback {
        /**
         * Gets a list only, with no error code, so a failed query cannot be told apart from a list
         * the implementation returns empty.
         */
        void onResult(List<PurchaseInterface> purchaseList);
    }
}
