package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order cycle processing class to check product information registered in Store.
 * 상점에 등록된 상품 정보를 확인하기 위한 주문 사이클 처리 클래스.
 */
class OrderVendorCheckState extends OrderState {
  /**
   * The state and the next state can be overridden through the setters, so the same class can be
   * reused at other points in the cycle.
   */
  private Transaction.State state;
  private OrderState nextOrderState;

  private Transaction.Type productType = null;

  OrderVendorCheckState() {
    state = Transaction.State.VendorChecked;
    nextOrderState = null;
  }

  @Override
  public OrderState getNextOrderState() {
    // A manually set next state takes precedence. Otherwise productType must already be set by
    // process(), or the switch on null throws.
    if (nextOrderState != null) return nextOrderState;
    switch (productType) {
      case Subscription:
        return new OrderSubscriptionIssueState();
      default:
        return new OrderQuantityCheckState();
    }
  }

  @Override
  Transaction.State getState() {
    return state;
  }

  @Override
  void process(final Order order) {
    ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to check product at vendor. state:" + stateName);

    final Transaction transaction = order.getTransaction();

    VendorHolder.get().checkPurchasableProduct(transaction.getProductId(), (pi, e) -> {
      if (e != null) {
        transaction.setError(e);
        order.setOrderState(new OrderFailState());
        return;
      }
      if (pi == null) {
        ToyLog.e("In OrderVendorCheckState, productDetails is null!!! internal logic error.");
        transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
        order.setOrderState(new OrderFailState());
        return;
      }

      // The vendor's price in micro-units, as a string, and its currency code are added to the
      // stamp parameters. A JSON failure only logs, and the order continues.
      JSONObject stampParameters = transaction.getStampParameters();
      try {
        stampParameters.put("price", String.valueOf(pi.getPriceAmountMicros()));
        stampParameters.put("currency", pi.getPriceCurrencyCode());
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
      transaction.setStampParameters(stampParameters);

      String type = pi.getType();

      // Vendors report subscription types as "subs", "auto" or "subscription". Any other type,
      // including null, is treated as in-app.
      if ("subs".equals(type) || "auto".equals(type) || "subscription".equals(type)) {
        productType = Transaction.Type.Subscription;
      } else {
        productType = Transaction.Type.Inapp;
      }

      transaction.setProductType(productType);

      setNextState(order);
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
