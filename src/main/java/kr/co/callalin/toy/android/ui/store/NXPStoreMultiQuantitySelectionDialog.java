/*
 * Shows a dialog where the user picks a purchase quantity and reports it through callbacks.
 * newInstance puts the theme and the maximum quantity in the arguments. createView builds the
 * selection view from localized strings and applies the maximum only when it lies between 1 and 9.
 * Purchase sends selectionView.getQuantity() to the purchase callback, while cancel and back run
 * the cancel callback; each button then dismisses the dialog.
 */
package kr.co.callalin.toy.android.ui.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantitySelectionView;

public class NXPStoreMultiQuantitySelectionDialog extends NPDialogBase {
    public static final String TAG = "NXPStoreMultiQuantitySelectionDialog";
    /**
     * The arguments key that holds the caller's maximum quantity.
     */
    public static final String KEY_MAX_QUANTITY = "maxQuantity";

    private NXPStoreMultiQuantitySelectionView selectionView;
    private Runnable cancelButtonCallback;
    private PurchaseButtonCallback purchaseButtonCallback;

    public static NXPStoreMultiQuantitySelectionDialog newInstance(Activity activity, int maxQuantity) {
        NXPStoreMultiQuantitySelectionDialog dialog = new NXPStoreMultiQuantitySelectionDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putInt(KEY_MAX_QUANTITY, maxQuantity);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        selectionView = new NXPStoreMultiQuantitySelectionView(applicationContext);
        NXPStringResourceReader stringReader = NXToyLocaleManager.getInstance(applicationContext);

        String commonHeader = stringReader.getString(R.string.npres_store_multi_quantity_common_header_description);
        String selectionHeader = stringReader.getString(R.string.npres_store_multi_quantity_selection_header_description);
        selectionView.setHeaderDescription(String.format("%s\n%s", commonHeader, selectionHeader));
        selectionView.setQuantityLabel(stringReader.getString(R.string.npres_store_common_quantity_label));
        selectionView.setCancelButtonText(stringReader.getString(R.string.npres_cancel));
        selectionView.setPurchaseButtonText(stringReader.getString(R.string.npres_store_common_purchase));

        selectionView.setOnClickListener(onSwallowClickListener);

        // This assumes the fragment was built through newInstance. Otherwise getArguments()
        // returns null, and a missing key reads as 0.
        Bundle bundle = getArguments();
        int maxQuantity = bundle.getInt(KEY_MAX_QUANTITY);
        // Only values 1 to 9 are applied; 0, negative values and values of 10 or more (such as 12)
        // are not passed to the view.
        if (maxQuantity > 0 && maxQuantity < 10) {
            selectionView.setMaxQuantity(maxQuantity);
        }

        return selectionView;
    }

    @Override
    public void onBackPressed() {
        if (cancelButtonCallback != null) {
            cancelButtonCallback.run();
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setContentView(createView());
        }
    }

    public void setPurchaseButtonCallback(@NonNull PurchaseButtonCallback callback) {
        this.purchaseButtonCallback = callback;
    }

    public void setCancelButtonCallback(@NonNull Runnable callback) {
        this.cancelButtonCallback = callback;
    }

    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if (v.getId() == R.id.cancelButton) {
                if (cancelButtonCallback != null) {
                    cancelButtonCallback.run();
                }

                dismiss();
            } else if (v.getId() == R.id.purchaseButton) {
                if (purchaseButtonCallback != null) {
                    // The quantity is read from the view at click time, which after a rotation
                    // means the rebuilt view.
                    purchaseButtonCallback.onPurchase(selectionView.getQuantity());
                }

                dismiss();
            }
        }
    };

    /**
     * Receives the quantity chosen in the selection view when purchase is pressed.
     */
    interface PurchaseButtonCallback {
        public void onPurchase(int quantity);
    }
}
