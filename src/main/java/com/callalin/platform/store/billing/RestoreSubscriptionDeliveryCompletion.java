/*
 * Ends a subscription restore chain. It keeps only transactions that are in PaymentCompleted state
 * and whose user id equals the restore's user id, then reports them through the callback. Null or
 * empty input produces an empty list.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

/**
 * Restore subscription delivery completion
 */
class RestoreSubscriptionDeliveryCompletion extends RestoreProcess {

    private RestoreInfo restoreInfo;
    private DeliveryCallback callback;

    RestoreSubscriptionDeliveryCompletion(RestoreInfo restoreInfo, @NonNull DeliveryCallback callback) {
        // No next step; the callback is the only output.
        super(null);
        this.restoreInfo = restoreInfo;
        this.callback = callback;
    }

    private void delivery(@Nullable List<Transaction> restoredTransactions) {
        LinkedList<Transaction> restoredItems = new LinkedList<>();
        if ( Utility.isNullOrEmpty(restoredTransactions) ) {
            callback.onDelivery(restoredItems);
            return;
        }
        String userId = restoreInfo.getUserId();

        for ( Transaction transaction: restoredTransactions ) {
            // The state check runs first, so transactions in any other state, such as Purchased,
            // are dropped whatever their user id.
            if ( transaction.getState() != Transaction.State.PaymentCompleted ) {
                continue;
            }

            // A non-null restore user id is required here, since equals is called on it.
            if ( !userId.equals(transaction.getUserId()) ) {
                continue;
            }

            restoredItems.add(transaction);
        }
        callback.onDelivery(restoredItems);
    }

    @Override
    void execute(@Nullable LinkedList<Transaction> transactions) {
        delivery(transactions);
    }
}
