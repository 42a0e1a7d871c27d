/*
 * Declares the dialogs a store UI shows during a purchase: choosing a quantity, a caution before a
 * multi-quantity payment, and a plain message. Each method takes the hosting Activity and reports
 * back only through its callback, so the caller resumes its flow from there.
 */
package com.callalin.platform.store.billing.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface StoreUIInterface {

    /**
     * Receives the quantity picked in the selection dialog, together with an error that may be
     * null.
     */
    interface StoreMultiQuantitySelectionResultCallback {
        void onResult(int qty, @Nullable com.callalin.platform.store.billing.Error error);
    }

    interface StoreMultiQuantityPaymentCautionResultCallback {
        void onResult(@Nullable com.callalin.platform.store.billing.Error error);
    }

    interface StoreMessageDialogCallback {
        void onConfirm();
    }

    void showMultiQuantitySelectionDialog(@NonNull Activity activity,
                                          int quantity,
                                          @NonNull StoreUIInterface.StoreMultiQuantitySelectionResultCallback resultCallback);

    void showMultiQuantityPaymentCautionDialog(@NonNull Activity activity,
                                               int quantity,
                                               @NonNull StoreUIInterface.StoreMultiQuantityPaymentCautionResultCallback resultCallback);

    void showMessageDialog(@NonNull Activity activity,
                           @NonNull String message,
                           @NonNull StoreUIInterface.StoreMessageDialogCallback messageDialogCallback);
}
