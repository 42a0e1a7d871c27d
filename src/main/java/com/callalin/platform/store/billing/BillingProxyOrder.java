/*
 * Gates each state switch of BillingOrder behind BreakPoint.checkContinue, keyed by the state's
 * class name, with the error code appended for a fail state that carries an error, such as
 * "OrderFailState(100100)". A non-null error from the check fails the transaction and completes
 * the order instead of entering the state.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;

class BillingProxyOrder extends BillingOrder {
    BillingProxyOrder(Transaction transaction) {
        super(transaction);
    }

    @Override
    void setOrderState(@NonNull OrderState orderState) {
        String className = orderState.getClass().getSimpleName();

        if (orderState instanceof OrderFailState && transaction.getError() != null) {
            className = className + "(" + transaction.getError().getCode() + ")";
        }

        BreakPoint.checkContinue(className, false, error -> {
            if (error != null) {
                transaction.setError(error);
                transaction.setState(Transaction.State.Failed);

                completeState();
            } else {
                BillingProxyOrder.super.setOrderState(orderState);
            }
        });
    }
}
