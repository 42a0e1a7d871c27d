/*
 * Runs the post-purchase vendor step of an order. One callback is built and shared by both paths,
 * then the product type set earlier decides whether the vendor consumes or acknowledges the
 * purchase with the transaction's consume token. The callback either fails the order with the
 * vendor's error, or marks the transaction VendorPostConsumed and moves on to payment completion.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

/**
 * Consumes (in-app) or acknowledges (subscription) the purchase at the vendor. On failure the
 * order moves to FAILED; on success it moves to COMPLETE_PAYMENT.
 */
class OrderVendorPostConsumeState extends OrderState {

    @Override
    Transaction.State getState() {
        return Transaction.State.VendorPostConsumed;
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-consume in Android In-App Billing");

        // Each branch below reports through this callback, so the state change happens in one
        // place.
        VendorInterface.IABConsumeCallback iabConsumeCallback = new VendorInterface.IABConsumeCallback() {
            @Override
            public void onFailed(Error error) {
                ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Vendor consume failure, errorCode:" + error.getCode() + ", errorMessage:" + error.getMessage());
                transaction.setError(error);
                order.setOrderState(new OrderFailState());
            }

            @Override
            public void onSuccess() {
                transaction.setState(Transaction.State.VendorPostConsumed);
                order.setOrderState(new OrderCompletePaymentState());
            }
        };

        VendorInterface vi = VendorHolder.get();
        switch (transaction.getProductType()) {
            case Subscription:
                // Acknowledging needs a vendor that also implements the subscription interface;
                // otherwise the callback fails at once with a parameter error.
                if(vi instanceof VendorSubscriptionInterface){
                    ((VendorSubscriptionInterface)vi).acknowledgePurchase(transaction.getConsumeToken(),iabConsumeCallback);
                }else{
                    iabConsumeCallback.onFailed(Error.createError(Constants.ErrorCode.ParameterInvalidError));
                }
                break;
            case Inapp:
                vi.consumeProduct(transaction.getConsumeToken(), iabConsumeCallback);
                break;
        }
    }

}
