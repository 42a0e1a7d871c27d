/*
 * Delivers a queue of transactions one at a time. Each step pops a transaction, starts a
 * BillingDeliveryTracker for its stamp id, and continues from the tracker's callback, collecting
 * outcomes in a result list that is handed to the callback once. Finished and failed transactions
 * go into the results; refunded ones are left out. Any other failure stops the run: each
 * transaction still queued is marked Failed with CheckDeliveryForceStop and added before the
 * result is dispatched.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.delivery.BillingDeliveryTracker;
import com.callalin.platform.store.billing.delivery.StampStatus;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;

class BillingDeliverer {
    public interface Callback {
        void onResult(@NonNull LinkedList<Transaction> rs);
    }

    /**
     * This is the caller's own list object, emptied by pop() as delivery proceeds.
     */
    private final LinkedList<Transaction> deliveryTransactions;
    private final LinkedList<Transaction> resultTransactions;

    /**
     * Cleared on first dispatch, so the callback fires at most once.
     */
    private Callback resultCallback;

    public BillingDeliverer(@NonNull LinkedList<Transaction> txs, @NonNull Callback callback) {
        this.deliveryTransactions = txs;
        this.resultTransactions = new LinkedList<>();
        this.resultCallback = callback;
    }

    private void dispatchResult() {
        Callback callback = this.resultCallback;
        this.resultCallback = null;
        if (null != callback) {
            callback.onResult(this.resultTransactions);
        }
    }

    private void run() {
        if (this.deliveryTransactions.isEmpty()) {
            dispatchResult();
            return;
        }

        // Transactions are taken in insertion order, and the next one starts only after the
        // tracker for this one reports.
        final Transaction transaction = this.deliveryTransactions.pop();
        final String deliveryTransactionId = transaction.getStampId();

        // A missing stamp id fails only this transaction, with BillingParameterInvalidError; the
        // run goes straight on to the next one.
        if (Utility.isNullOrEmpty(deliveryTransactionId)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingParameterInvalidError;
            transaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            transaction.setState(Transaction.State.Failed);

            ToyLog.e("Parameter is invalid. stampId:" + deliveryTransactionId);
            this.resultTransactions.add(transaction);

            run();
            return;
        }

        (new BillingDeliveryTracker(deliveryTransactionId, (status, error) -> {
            switch (status) {
                // Refunded transactions are neither added to the results nor given a new state.
                case Refund:
                    ToyLog.dd("refunded transaction.");
                    break;
                case Finished:
                    ToyLog.dd("finished transaction.");
                    transaction.setState(Transaction.State.Finished);
                    this.resultTransactions.add(transaction);
                    break;
                // Any status other than Refund or Finished ends the whole run.
                default:
                    ToyLog.dd("failed transaction.");

                    transaction.setError(error);
                    if (null != error) {
                        ToyLog.e("Failure during processing delivery. code:" + error.getCode() + ", message:" + error.getMessage() + ", transaction:" + transaction);
                    }

                    transaction.setState(Transaction.State.Failed);
                    this.resultTransactions.add(transaction);

                    // Example: with queue [A, B, C], a failure on A sets the tracker's error on A,
                    // and B and C get CheckDeliveryForceStop. The results are [A, B, C], all
                    // Failed.
                    Constants.InternalErrorCode errorCode = Constants.InternalErrorCode.CheckDeliveryForceStop;
                    final Error failedProcessError = Error.createError(errorCode.getCode(), errorCode.getErrorDescription(), "Tracker deactivated. please try again later.");
                    final LinkedList<Transaction> untreatedTransactions = new LinkedList<>();
                    for (Transaction unprocessedTransaction : this.deliveryTransactions) {
                        unprocessedTransaction.setError(failedProcessError);
                        unprocessedTransaction.setState(Transaction.State.Failed);
                        untreatedTransactions.add(unprocessedTransaction);
                    }

                    this.deliveryTransactions.clear();
                    if (!untreatedTransactions.isEmpty()) {
                        ToyLog.e("Failure during processing delivery(Tracker deactivated). code:" + failedProcessError.getCode() + ", message:" + failedProcessError.getMessage() + ", untreatedTransactions:" + untreatedTransactions);
                    }

                    this.resultTransactions.addAll(untreatedTransactions);
                    dispatchResult();
                    return;
            }

            // Only Refund and Finished reach this point; the run continues with the next queued
            // transaction.
            run();
        })).start();
    }

    public void start() {
        run();
    }
}
