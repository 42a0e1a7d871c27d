/*
 * Processes the transactions one at a time through orders built by OrderFactory, then passes the
 * collected results to the next step. Each order's completion callback starts the next order, so
 * orders never overlap. Null or empty input skips processing and sends null.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;

/**
 * Restore transactions resolution
 */
class RestoreTransactionsResolution extends RestoreProcess {

    private interface ResolveCallback {
        void onResolved();
    }

    /**
     * Gathers each processed transaction; this field, not the input list, is what the next step
     * receives.
     */
    private LinkedList<Transaction> resolvedTransactions = new LinkedList<>();

    RestoreTransactionsResolution(@NonNull RestoreProcess next) {
        super(next);
    }

    /**
     * Recursive. Each call pops the head of the list and recurses from the order's callback, and
     * the callback fires once the list is empty.
     */
    private void resolve(final LinkedList<Transaction> pendingTransactions, @NonNull final ResolveCallback resolveCallback) {
        if (pendingTransactions != null && !pendingTransactions.isEmpty()) {
            // pop removes the element from the caller's list, so the input list is empty when
            // resolution finishes.
            OrderFactory.createOrder(pendingTransactions.pop()).process(transaction -> {
                ToyLog.dd("*** Restored - " + transaction);
                resolvedTransactions.add(transaction);
                resolve(pendingTransactions, resolveCallback);
            });
        } else {
            resolveCallback.onResolved();
        }
    }

    @Override
    void execute(@Nullable LinkedList<Transaction> transactions) {

        if ( Utility.isNullOrEmpty(transactions) ) {
            next.execute(null);
            return;
        }

        resolve(transactions, new ResolveCallback() {
            @Override
            public void onResolved() {
                next.execute(resolvedTransactions);
            }
        });
    }
}
