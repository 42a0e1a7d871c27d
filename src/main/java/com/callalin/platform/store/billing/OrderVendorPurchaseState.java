/*
 * Launches the vendor purchase for the transaction's product from the order's activity, passing
 * quantity, payload and encrypted user ID. On success it copies the vendor's quantity, purchase
 * data and consume token onto the transaction. Subscriptions also record the original ID and
 * continue to OrderSubscriptionLinkState; other products continue to OrderPurchaseState. A state
 * set through setNextOrderState overrides both. Failure moves the order to OrderFailState.
 * getNextOrderState reads the product type captured in process, so process must run first.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

/**
 * Order Cycle handling class for purchasing products registered at the shop.
 * 상점에 등록된 상품을 구매하기 위한 주문 사이클 처리 클래스.
 */
class OrderVendorPurchaseState extends OrderState {
  /**
   * Defaults to VendorPurchased; setState lets the same class report a different transaction
   * state.
   */
  private Transaction.State state;
  /**
   * Null means the next state is chosen from the product type.
   */
  private OrderState nextOrderState;

  /**
   * Filled in by process and read by getNextOrderState; it stays null until process runs.
   */
  private Transaction.Type productType = null;

  OrderVendorPurchaseState() {
    state = Transaction.State.VendorPurchased;
    nextOrderState = null;
  }

  @Override
  public OrderState getNextOrderState() {
    // A manually set next state wins over the product-type choice.
    if (nextOrderState != null) return nextOrderState;
    switch (productType) {
      case Subscription:
        return new OrderSubscriptionLinkState();
      default:
        return new OrderPurchaseState();
    }
  }

  @Override
  Transaction.State getState() {
    return state;
  }

  @Override
  void process(final Order order) {
    ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to purchase at vendor. state:" + stateName);

    final Transaction transaction = order.getTransaction();

    // The type is captured before the vendor call, so the next-state choice uses the type set by
    // the earlier check step.
    productType = transaction.getProductType();

    VendorHolder.get().purchaseProduct(order.getActivity(), transaction.getProductId(), transaction.getQuantity(), transaction.getPayload(), transaction.getEncryptedUserId(), new VendorInterface.IABPurchaseCallback() {
      @Override
      public void onFailed(Error e) {
        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Vendor purchase failure");
        transaction.setError(e);
        order.setOrderState(new OrderFailState());
      }

      @Override
      public void onSuccess(PurchaseInterface pi) {
        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Vendor purchase success");

        // The stored quantity becomes what the vendor reports, replacing the requested one.
        transaction.setQuantity(pi.getQuantity());
        transaction.setPurchaseData(pi.getPurchaseData());
        transaction.setConsumeToken(pi.getConsumeToken());

        switch (transaction.getProductType()) {
          case Subscription:
            // A subscription purchase result must carry an original ID; otherwise the order is
            // failed through this callback's own onFailed, which also logs it.
            if (pi instanceof SubscriptionPurchaseInterface) {
              transaction.setOriginalId(((SubscriptionPurchaseInterface) pi).getOriginalId());
              setNextState(order);
            } else {
              this.onFailed(Error.createError(Constants.ErrorCode.ParameterInvalidError));
            }
            break;
          case Inapp:
            // In-app purchases need no extra data and advance directly.
            setNextState(order);
            break;
        }
      }
    });
  }

  /**
   * Set state processing class manually.
   * 상태 처리 클래스를 수동으로 지정함.
   *
   * @param orderState State processing object.
   */
  public void setNextOrderState(OrderState orderState) {
    this.nextOrderState = orderState;
  }

  /**
   * Change the transaction state for the state processing class
   * 상태 처리 클래스에 거래 상태를 변경함.
   *
   * @param state Transaction State
   */
  public void setState(Transaction.State state) {
    this.state = state;
  }
}
