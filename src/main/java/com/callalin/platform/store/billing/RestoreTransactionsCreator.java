/*
 * Asks the vendor for its in-app purchases and converts each one into an in-app transaction tagged
 * with the restore's user id, then passes the list to the next step. Promotion purchases start in
 * RecoverInitialized and also take the service payload, meta and stamp parameters from the
 * RestoreInfo. All other purchases start in VendorPurchased and carry the stamp id parsed from the
 * developer payload. An empty purchase result sends null to the next step.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restore transactions creator
 */
class RestoreTransactionsCreator extends RestoreProcess {

    private final RestoreInfo restoreInfo;

    RestoreTransactionsCreator(RestoreInfo restoreInfo, @NonNull RestoreProcess next) {
        super(next);
        this.restoreInfo = restoreInfo;
    }

    /**
     * Every purchase yields exactly one transaction, so the output has the same size and order as
     * the input.
     */
    private LinkedList<Transaction> createTransaction(List<PurchaseInterface> purchases) {
        LinkedList<Transaction> transactions = new LinkedList<>();
        // The user id is read once and set on both kinds of transaction, unlike in the
        // subscription creator.
        String userId = restoreInfo.getUserId();

        for (PurchaseInterface purchase : purchases) {
            String developerPayload = purchase.getDeveloperPayload();
            VendorInterface vendor = VendorHolder.get();
            String stampId = vendor.getStampIdFromDeveloperPayload(developerPayload);

            Transaction transaction;
            // The vendor decides which purchases count as promotions; those carry no stamp id.
            if (vendor.isPromotionPurchase(purchase)) {
                ToyLog.i("In restorePayment, promotion purchase type!!!");
                transaction = new Transaction(Transaction.State.RecoverInitialized)
                        .setProductId(purchase.getProductId())
                        .setProductType(Transaction.Type.Inapp)
                        .setUserId(userId)
                        .setQuantity(purchase.getQuantity())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setConsumeToken(purchase.getConsumeToken())
                        .setServicePayload(restoreInfo.getServicePayload())
                        .setMeta(restoreInfo.getMeta())
                        .setStampParameters(getStampParameters(restoreInfo));
            } else {
                // The stamp id comes from the developer payload, so a payload the vendor cannot
                // parse leaves whatever value the vendor returns.
                transaction = new Transaction(Transaction.State.VendorPurchased)
                        .setProductId(purchase.getProductId())
                        .setProductType(Transaction.Type.Inapp)
                        .setStampId(stampId)
                        .setUserId(userId)
                        .setQuantity(purchase.getQuantity())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setConsumeToken(purchase.getConsumeToken());

            }

            ToyLog.i("In restorePayment, Vendor Purchase Transaction:" + transaction);
            transactions.add(transaction);
        }

        return transactions;
    }

    /**
     * Returns an empty JSON object unless a character id is set; for character id "c1" the result
     * is {"character_id":"c1"}.
     */
    private static JSONObject getStampParameters(RestoreInfo restoreInfo) {
        String characterId = restoreInfo.getCharacterId();
        JSONObject stampParameter = new JSONObject();

        try {
            if (Utility.isNotEmpty(characterId)) {
                stampParameter.put("character_id", characterId);
            }
        } catch (JSONException e) {
            ToyLog.dd("getStampParameters exception:" + e.getMessage());
        }
        return stampParameter;
    }

    @Override
    void execute(@Nullable LinkedList<Transaction> transactions) {
        // The next step runs only from this callback, after the vendor answers.
        VendorHolder.get().queryPurchases(purchases -> {
            if (purchases.isEmpty()) {
                ToyLog.dd("In restorePayment, Restore purchases is empty.");
                next.execute(null);
                return;
            }

            ToyLog.i("In restorePayment, Vendor Purchase Restore. purchases:" + purchases, "restoreInfo", restoreInfo);
            LinkedList<Transaction> restoredTransactions = createTransaction(purchases);

            next.execute(restoredTransactions);
        });
    }
}
