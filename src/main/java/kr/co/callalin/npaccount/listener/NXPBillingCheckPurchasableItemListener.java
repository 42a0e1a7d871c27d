/*
 * Callback receiving a NXToyBillingCheckPurchasableItemResult in onResult, annotated as never
 * null.
 */
package kr.co.callalin.npaccount.listener;

import androidx.annotation.NonNull;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;

public interface NXPBillingCheckPurchasableItemListener {
	void onResult(@NonNull NXToyBillingCheckPurchasableItemResult result);
}
