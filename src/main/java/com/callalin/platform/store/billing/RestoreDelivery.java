/*
 * Fetches the user's restore stamps from the server and turns each valid one into an in-app
 * transaction in PaymentCompleted state. The transactions are then delivered, either straight to
 * the callback or through a BillingDeliverer, depending on the store's delivery version, and the
 * delivered list goes to the next step. The list that execute receives is ignored; this step
 * builds its own list. On a missing user id, a request error or no stamps, the next step gets an
 * empty list rather than null.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Restore delivery
 */
class RestoreDelivery extends RestoreProcess {

    private RestoreInfo restoreInfo;

    RestoreDelivery(RestoreInfo restoreInfo, @NonNull RestoreProcess next) {
        super(next);
        this.restoreInfo = restoreInfo;
    }

    /**
     * With delivery version 1 the list goes to the callback as is; any other version runs it
     * through a BillingDeliverer, which calls the callback when it finishes.
     */
    private void delivery(LinkedList<Transaction> restoredTransactions, @NonNull DeliveryCallback callback) {
        if ( NexonStore.getDeliveryVersion() == 1 ) {
            callback.onDelivery(restoredTransactions);
        }
        else {
            BillingDeliverer deliverer = new BillingDeliverer(restoredTransactions, callback::onDelivery);

            deliverer.start();
        }
    }

    /**
     * The callback is called exactly once on every path, always with a non-null list.
     */
    private void requestRestore(@NonNull DeliveryCallback callback) {
        // The list is created before the request so that the early exits and the response handler
        // all report through the same list object.
        final LinkedList<Transaction> transactions = new LinkedList<>();
        final String userId = restoreInfo.getUserId();
        // An empty user id skips both the server call and delivery.
        if (Utility.isNullOrEmpty(userId)) {
            callback.onDelivery(transactions);
            ToyLog.dd("Parameter is invalid. userId:" + userId);
            return;
        }
        NXToyRestoreRequest request = new NXToyRestoreRequest(userId);
        NXToyRequestPostman.getInstance().postRequest(request, (NXToyResult result) -> {

            if (result.errorCode != 0) {
                callback.onDelivery(transactions);
                return;
            }

            NXToyRestoreResult restoreResult = (NXToyRestoreResult) result;

            List<NXToyRestoreResult.RestoreStamp> stamps = restoreResult.restore_stamps;

            // No stamps means nothing to deliver, so delivery is bypassed and the empty list is
            // returned.
            if (stamps == null || stamps.size() == 0) {
                callback.onDelivery(transactions);
                return;
            }

            for (int i = 0; i < stamps.size(); i++) {
                NXToyRestoreResult.RestoreStamp restoreItem = stamps.get(i);
                ToyLog.dd("restoreItem:" + restoreItem);
                // A quantity of zero or below is raised to 1; for example, 0 becomes 1 and 3 stays
                // 3.
                int quantity = Math.max(restoreItem.quantity, 1);
                String stampId = restoreItem.stamp_id;
                String stampToken = restoreItem.stamp_token;
                List<String> productIds = restoreItem.product_ids;

                // A stamp lacking its id, its token or any product id is logged and skipped, so it
                // produces no transaction.
                if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(stampToken) || Utility.isNullOrEmpty(productIds)) {
                    ToyLog.e("In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
                    continue;
                }

                // Only the first product id of a stamp is used.
                String productId = productIds.get(0);

                JSONObject servicePayload = null;

                // Both payloads arrive Base64-encoded; each is decoded and parsed as JSON only
                // when present, and otherwise stays null.
                if (Utility.isNotEmpty(restoreItem.service_payload)) {
                    servicePayload = Utility.toJSONObject(Utility.base64DecodeStr(restoreItem.service_payload));
                }

                JSONObject stampParameters = null;

                if (Utility.isNotEmpty(restoreItem.stamp_payload)) {
                    stampParameters = Utility.toJSONObject(Utility.base64DecodeStr(restoreItem.stamp_payload));
                }

                // Every restored stamp becomes an in-app purchase carrying the requesting user id,
                // so completion steps that filter on user id keep it.
                Transaction transaction = new Transaction(Transaction.State.PaymentCompleted)
                        .setProductId(productId)
                        .setProductType(Transaction.Type.Inapp)
                        .setQuantity(quantity)
                        .setStampId(stampId)
                        .setStampToken(stampToken)
                        .setServicePayload(servicePayload)
                        .setStampParameters(stampParameters)
                        .setUserId(userId);

                ToyLog.dd("restore Transaction info:" + transaction);

                transactions.add(transaction);
            }

            // Delivery runs even if every stamp was skipped, in which case it receives an empty
            // list.
            delivery(transactions, callback);
        });
    }

    @Override
    void execute(@Nullable LinkedList<Transaction> transactions) {
        requestRestore(new DeliveryCallback() {
            @Override
            public void onDelivery(@NonNull LinkedList<Transaction> restoredTransactions) {
                next.execute(restoredTransactions);
            }
        });
    }
}
