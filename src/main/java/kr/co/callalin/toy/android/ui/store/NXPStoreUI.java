/*
 * Carries out the store billing UI calls with this package's dialogs and converts each user action
 * into a callback result. A null error means go ahead. A cancel or back press gives an error with
 * the UserCancel code, and for the selection dialog a quantity of 0. Message dialogs use a
 * localized confirm label, and the callback is optional.
 */
package kr.co.callalin.toy.android.ui.store;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.npaccount.R;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.interfaces.StoreUIInterface;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPStoreUI implements StoreUIInterface {
    @Override
    public void showMultiQuantityPaymentCautionDialog(@NonNull Activity activity, int maxQuantity, @NonNull StoreMultiQuantityPaymentCautionResultCallback callback) {
        NXPStoreMultiQuantityPaymentCautionDialog dialog = NXPStoreMultiQuantityPaymentCautionDialog.newInstance(activity);
        // Purchase reports success as a null error.
        dialog.setPurchaseButtonCallback(() -> callback.onResult(null));
        // Cancel or back reports UserCancel (-1).
        dialog.setCancelButtonCallback(() -> callback.onResult(Error.createError(NXPStoreUIErrors.UserCancel.getErrorCode(), "User canceled.", "Did not agree to payment cancellation.")));
        dialog.show(activity.getFragmentManager(), NXPStoreMultiQuantityPaymentCautionDialog.TAG);
    }

    @Override
    public void showMultiQuantitySelectionDialog(@NonNull Activity activity, int maxQuantity, @NonNull StoreMultiQuantitySelectionResultCallback callback) {
        NXPStoreMultiQuantitySelectionDialog dialog = NXPStoreMultiQuantitySelectionDialog.newInstance(activity, maxQuantity);
        // The chosen quantity is passed through with a null error.
        dialog.setPurchaseButtonCallback((quantity) -> callback.onResult(quantity, null));
        // Cancel reports quantity 0 along with the UserCancel error, so callers should check the
        // error before the quantity.
        dialog.setCancelButtonCallback(() -> callback.onResult(0, Error.createError(NXPStoreUIErrors.UserCancel.getErrorCode(), "User canceled.", "Did not select quantity.")));
        dialog.show(activity.getFragmentManager(), NXPStoreMultiQuantitySelectionDialog.TAG);
    }

    @Override
    public void showMessageDialog(@NonNull Activity activity, @NonNull String message, @Nullable StoreMessageDialogCallback callback) {
        NXPStringResourceReader stringReader = NXToyLocaleManager.getInstance(activity);
        // The confirm label comes from the locale manager, so it follows the current toy locale.
        String confirm = stringReader.getString(R.string.confirm);

        new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(confirm, view -> {
                    // Only the positive button notifies the caller; with a null callback the
                    // button does nothing here.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .show();
    }
}
