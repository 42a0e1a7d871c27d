/*
 * Asks the vendor for its subscription purchases and converts each one into a Subscription
 * transaction, then passes the list to the next step. Promotion purchases start in
 * RecoverInitialized and take the user id, service payload, meta and stamp parameters from the
 * RestoreInfo. All other purchases start in VendorPurchased and carry the stamp id parsed from the
 * developer payload, with no user id. Every transaction keeps the purchase's original id, which
 * RestoreActivatedSubscriptionSkip matches against server subscription keys. A vendor without
 * subscription support, or an empty purchase result, sends null to the next step.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restore subscription transactions creator
 */
class RestoreSubscriptionTransactionsCreator extends RestoreProcess {

    private final RestoreInfo restoreInfo;

    RestoreSubscriptionTransactionsCreator(RestoreInfo restoreInfo, @NonNull RestoreProcess next) {
        super(next);
        this.restoreInfo = restoreInfo;
    }

    /**
     * The output can be shorter than the input, and even empty, because non-subscription purchases
     * are skipped.
     */
    private LinkedList<Transaction> createTransaction(List<PurchaseInterface> purchases) {
        LinkedList<Transaction> transactions = new LinkedList<>();

        for (PurchaseInterface purchase : purchases) {
            // The cast to SubscriptionPurchaseInterface below depends on this check; without it,
            // getOriginalId could not be read.
            if (!(purchase instanceof SubscriptionPurchaseInterface)) {
                ToyLog.dd("In createSubscriptionTransactions, Do not proceed with purchase restoration. isImplemented");
                continue;
            }

            String developerPayload = purchase.getDeveloperPayload();
            VendorInterface vendor = VendorHolder.get();
            // The stamp id is computed for every purchase but is attached only in the
            // non-promotion branch.
            String stampId = vendor.getStampIdFromDeveloperPayload(developerPayload);

            Transaction transaction;
            if (vendor.isPromotionPurchase(purchase)) {
                ToyLog.i("In createSubscriptionTransactions, out-of-app subscription type!!!");
                // A promotion purchase carries no stamp id, so it is tied to this restore through
                // the RestoreInfo user id, payload, meta and character id.
                transaction = new Transaction(Transaction.State.RecoverInitialized)
                        .setProductId(purchase.getProductId())
                        .setProductType(Transaction.Type.Subscription)
                        .setQuantity(purchase.getQuantity())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setConsumeToken(purchase.getConsumeToken())
                        .setOriginalId(((SubscriptionPurchaseInterface)purchase).getOriginalId())
                        .setUserId(restoreInfo.getUserId())
                        .setServicePayload(restoreInfo.getServicePayload())
                        .setMeta(restoreInfo.getMeta())
                        .setStampParameters(getStampParameters(restoreInfo));
            } else {
                // No user id is set here, so a completion step that compares user ids drops this
                // transaction unless a later step sets one.
                transaction = new Transaction(Transaction.State.VendorPurchased)
                        .setProductId(purchase.getProductId())
                        .setProductType(Transaction.Type.Subscription)
                        .setStampId(stampId)
                        .setQuantity(purchase.getQuantity())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setConsumeToken(purchase.getConsumeToken())
                        .setOriginalId(((SubscriptionPurchaseInterface)purchase).getOriginalId());

            }

            ToyLog.i("In createSubscriptionTransactions, Vendor Subscription Purchase Transaction:" + transaction);
            transactions.add(transaction);
        }

        return transactions;
    }

    /**
     * Returns an empty JSON object when there is no character id; with character id "c1" it
     * returns {"character_id":"c1"}. A JSONException is logged, and the possibly empty object is
     * still returned.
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

        VendorInterface vendor = VendorHolder.get();

        // A vendor that does not implement the subscription interface cannot be queried, so the
        // chain continues with null.
        if(!(vendor instanceof VendorSubscriptionInterface)) {
            ToyLog.e("In handleSubscriptionPaymentRestoration, Vendor does not support subscription");
            next.execute(null);
            return;
        }

        VendorSubscriptionInterface vendorSubscription = (VendorSubscriptionInterface)vendor;

        // The chain continues only inside this callback, so the next step runs after the vendor
        // answers.
        vendorSubscription.querySubscriptionPurchase(purchases -> {
            // An empty result sends null. A non-empty result whose purchases are all skipped sends
            // an empty list instead.
            if (purchases.isEmpty()) {
                ToyLog.dd("In handleSubscriptionPaymentRestoration, Restore purchases is empty.");
                next.execute(null);
                return;
            }

            ToyLog.i("In handleSubscriptionPaymentRestoration, Vendor Purchase Restore. purchases:" + purchases, "restoreInfo", restoreInfo);
            LinkedList<Transaction> restoredTransactions = createTransaction(purchases);

            next.execute(restoredTransactions);
        });
    }
}
