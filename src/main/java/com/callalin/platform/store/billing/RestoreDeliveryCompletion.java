/*
 * Ends a restore chain: it has no next step, keeps only the transactions whose user id equals the
 * restore's user id, and hands them to the caller's callback. A null or empty input yields an
 * empty list, so the callback always receives a non-null list.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

/**
 * Restore delivery completion
 */
class RestoreDeliveryCompletion extends RestoreProcess {

    private RestoreInfo restoreInfo;
    private DeliveryCallback callback;

    RestoreDeliveryCompletion(RestoreInfo restoreInfo, @NonNull DeliveryCallback callback) {
        // Terminal step, so next is null and must not be used.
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
            // The restore's user id must be non-null here because equals is called on it;
            // transactions with a null or different user id are dropped.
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
