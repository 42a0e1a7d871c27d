/*
 * Finishes a purchase at the vendor and reports the PaymentCompleted state. It uses the
 * transaction's consume token, acknowledging subscriptions and consuming in-app products. One
 * callback serves both paths: failure stores the vendor error and moves the order to
 * OrderFailState, and success advances through setNextState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

/**
 * Order cycle processing class for consuming products registered in the store.
 * 상점에 등록된 상품을 소비하기 위한 주문 사이클 처리 클래스.
 */
class OrderVendorConsumeState extends OrderState {
  OrderVendorConsumeState() {
  }

  @Override
  Transaction.State getState() {
    return Transaction.State.PaymentCompleted;
  }

  @Override
  void process(final Order order) {
    final Transaction transaction = order.getTransaction();

    ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to consume at vendor.");

    // The same callback is used for the acknowledge path, the consume path and the
    // unsupported-vendor path.
    VendorInterface.IABConsumeCallback iabConsumeCallback = new VendorInterface.IABConsumeCallback() {
      @Override
      public void onFailed(Error e) {
        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Vendor consume failure, errorCode:" + e.getCode() + ", errorMessage:" + e.getMessage());
        transaction.setError(e);
        order.setOrderState(new OrderFailState());
      }

      @Override
      public void onSuccess() {
        setNextState(order);
      }
    };

    VendorInterface vi = VendorHolder.get();

    switch (transaction.getProductType()) {
      case Subscription:
        // A vendor without subscription support cannot acknowledge, so the order fails with
        // ParameterInvalidError instead of being consumed.
        if (vi instanceof VendorSubscriptionInterface) {
          ((VendorSubscriptionInterface) vi).acknowledgePurchase(transaction.getConsumeToken(), iabConsumeCallback);
        } else {
          iabConsumeCallback.onFailed(Error.createError(Constants.ErrorCode.ParameterInvalidError));
        }
        break;
      case Inapp:
        // In-app products are consumed with the same token saved from the vendor purchase.
        vi.consumeProduct(transaction.getConsumeToken(), iabConsumeCallback);
        break;
    }
  }
}
