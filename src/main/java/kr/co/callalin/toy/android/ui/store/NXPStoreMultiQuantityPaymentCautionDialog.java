/*
 * Shows a caution dialog about multi-quantity payment and reports the outcome through two
 * Runnables. newInstance passes the toy default theme in the arguments, and createView fills a
 * caution view with localized strings and sends its clicks to one listener. Purchase runs the
 * purchase callback and dismisses. Cancel and the back key both run the cancel callback. Both
 * callbacks are optional at run time, because a null one is skipped.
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
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView;

public class NXPStoreMultiQuantityPaymentCautionDialog extends NPDialogBase {
    public static final String TAG = "NXPStoreMultiQuantityPaymentCautionDialog";
    private Runnable purchaseButtonCallback;
    private Runnable cancelButtonCallback;
    private NXPStoreMultiQuantityPaymentCautionView cautionView;

    public static NXPStoreMultiQuantityPaymentCautionDialog newInstance(Activity activity) {
        NXPStoreMultiQuantityPaymentCautionDialog dialog = new NXPStoreMultiQuantityPaymentCautionDialog();
        Bundle bundle = new Bundle();
        // The theme is handed over in the arguments under the "android:theme" key.
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        // Each call builds a fresh view. onConfigurationChanged calls this again, so the view
        // holds only what these setters give it.
        cautionView = new NXPStoreMultiQuantityPaymentCautionView(applicationContext);
        NXPStringResourceReader stringReader = NXToyLocaleManager.getInstance(applicationContext);

        String commonHeader = stringReader.getString(R.string.npres_store_multi_quantity_common_header_description);
        String cautionHeader = stringReader.getString(R.string.npres_store_multi_quantity_caution_header_description);
        // The common header and the caution-specific header are joined with a newline into one
        // header text.
        cautionView.setHeaderDescription(String.format("%s\n%s", commonHeader, cautionHeader));
        cautionView.setCautionDescription(stringReader.getString(R.string.npres_store_multi_quantity_caution_description));
        cautionView.setFooterDescription(stringReader.getString(R.string.npres_store_multi_quantity_caution_footer_description));
        cautionView.setCancelButtonText(stringReader.getString(R.string.npres_cancel));
        cautionView.setPurchaseButtonText(stringReader.getString(R.string.npres_store_common_purchase));

        // Button clicks inside the view reach this listener, which matches them by the
        // cancelButton and purchaseButton ids.
        cautionView.setOnClickListener(onSwallowClickListener);

        return cautionView;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel: the callback runs first, then the base class handles the back
        // press.
        if (cancelButtonCallback != null) {
            cancelButtonCallback.run();
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // getDialog() is null when no dialog exists, and in that case nothing is rebuilt.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setContentView(createView());
        }
    }

    public void setPurchaseButtonCallback(@NonNull Runnable callback) {
        this.purchaseButtonCallback = callback;
    }

    public void setCancelButtonCallback(@NonNull Runnable callback) {
        this.cancelButtonCallback = callback;
    }

    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Each branch runs its callback before dismissing. Clicks with any other id are
            // ignored.
            if (v.getId() == R.id.cancelButton) {
                if (cancelButtonCallback != null) {
                    cancelButtonCallback.run();
                }

                dismiss();
            } else if (v.getId() == R.id.purchaseButton) {
                if (purchaseButtonCallback != null) {
                    purchaseButtonCallback.run();
                }

                dismiss();
            }
        }
    };
}
