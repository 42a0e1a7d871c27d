/*
 * Runs a Transaction through a chain of OrderState objects: process picks the first state from the
 * transaction's state, and each state moves the order on through setOrderState or ends it through
 * completeState. Each state switch is posted to the UI thread. There, the didProcess hook of the
 * state being left runs before the willProcess and process of the next state. The stored callback
 * is cleared when it is called, so completion is delivered at most once per process call.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;

class BillingOrder extends Order {
    /**
     * Shared by all orders; each new order takes the next number for its log prefix, starting at
     * 1111.
     */
    private static Integer g_serialNumberCounter = 1111;

    private OrderState currentState;
    private Order.ProcessCallback processCallback;

    BillingOrder(Transaction transaction) {
        super(transaction, generateSerialNumber());
    }

    private static Integer generateSerialNumber() {
        return g_serialNumberCounter++;
    }

    /**
     * Processor hooks are skipped for OrderCompleteState, which only gets the log lines; nothing
     * runs before the first state is set.
     */
    private void willProcess(Boolean completed) {
        if (this.currentState == null) {
            return;
        }

        ToyLog.dd("[Billing#" + this.loggerSerialNumber + "] " + this.currentState.stateName + " will process.");
        ToyLog.dd(this.transaction.toString());

        if (!completed) {
            Processor.willProcess(this.currentState.getState(), this.transaction);
        }
    }

    private void didProcess(Boolean completed) {
        if (this.currentState == null) {
            return;
        }

        ToyLog.dd("[Billing#" + this.loggerSerialNumber + "] " + this.currentState.stateName + " did process.");

        if (!completed) {
            Processor.didProcess(this.currentState.getState(), this.transaction);
        }
    }

    /**
     * didProcess here closes the state being left, because currentState still holds it until
     * processOrderState replaces it.
     */
    @Override
    void setOrderState(@NonNull OrderState orderState) {
        NXActivityUtil.runOnUiThread(() -> {
            didProcess(false);

            processOrderState(orderState);
        });
    }

    @Override
    void completeState() {
        // The callback is taken and cleared first, so a second completeState call does nothing.
        Order.ProcessCallback processCallback = this.processCallback;
        this.processCallback = null;

        if (null != processCallback) {
            if (null != this.currentState) {
                didProcess(this.currentState instanceof OrderCompleteState);
            }

            // With the state cleared before the callback, a later setOrderState on this order
            // finds no previous state and skips didProcess.
            this.currentState = null;

            ToyLog.dd("--------------------------------------------------");
            ToyLog.dd("[Billing#" + this.loggerSerialNumber + "] Order Completed.");

            processCallback.onCompleted(this.transaction);
        }
    }

    @Override
    void process(@Nullable Order.ProcessCallback processCallback) {
        ToyLog.dd("==================================");
        this.processCallback = processCallback;

        // Example: a Purchased transaction starts at OrderVendorConsumeState, and a
        // VendorPurchased subscription starts at OrderSubscriptionLinkState. Any state without a
        // case gets BillingInvalidTransactionStateError and is sent to OrderFailState.
        switch (this.transaction.getState()) {
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case RecoverInitialized:
                setOrderState(new OrderRecoverVendorCheckState());
                break;
            case VendorPurchased:
                if (this.transaction.getProductType() == Transaction.Type.Subscription) {
                    setOrderState(new OrderSubscriptionLinkState());
                } else {
                    setOrderState(new OrderPurchaseState());
                }

                break;
            case Purchased:
                setOrderState(new OrderVendorConsumeState());
                break;
            case Verified:
                setOrderState(new OrderFinishState());
                break;
            case SimulateInitialized:
                setOrderState(new OrderSimulateVendorCheckState());
                break;
            default:
                ToyLog.e("In process, transaction state not matched. state:" + this.transaction.getState());
                this.transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
                break;
        }
    }

    private void processOrderState(@NonNull OrderState orderState) {
        ToyLog.dd("--------------------------------------------------");

        this.currentState = orderState;

        willProcess(orderState instanceof OrderCompleteState);
        orderState.process(this);
    }
}
