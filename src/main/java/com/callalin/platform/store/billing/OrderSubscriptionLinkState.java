/*
 * Links a vendor-completed subscription purchase to the server and reports the Purchased state. It
 * sends the transaction's stamp ID and purchase data in a subscription link request. On success it
 * stores the server's user ID and subscription ID on the transaction and continues to
 * OrderVendorConsumeState. Missing input or a server error moves the order to OrderFailState
 * instead. OrderVendorPurchaseState sends subscription products here.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToySubscriptionLinkRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionLinkResult;
import com.callalin.platform.store.internal.Utility;

/**
 * Order cycle processing class to integrate server subscription ID in subscription products.
 * 구독 상품에서 서버 구독 ID를 연동하기 위한 주문 사이클 처리 클래스.
 */
public class OrderSubscriptionLinkState extends OrderState {
  @Override
  public OrderState getNextOrderState() {
    return new OrderVendorConsumeState();
  }

  @Override
  Transaction.State getState() {
    return Transaction.State.Purchased;
  }

  @Override
  void process(final Order order) {
    final Transaction transaction = order.getTransaction();

    ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server link");

    // The stamp ID is sent as the subscription ID; a successful response overwrites it with the
    // server's subscription_id.
    String subscriptionId = transaction.getStampId();
    String purchaseData = transaction.getPurchaseData();
    // Either value being null or empty fails the order with ParameterInvalidError before any
    // request is posted.
    if (Utility.isNullOrEmpty(subscriptionId) || Utility.isNullOrEmpty(purchaseData)) {
      Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
      transaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
      order.setOrderState(new OrderFailState());
      ToyLog.e("Parameter is invalid. subscriptionId:" + subscriptionId + ", purchaseData:" + purchaseData);
      return;
    }

    NXToySubscriptionLinkRequest request = new NXToySubscriptionLinkRequest(subscriptionId, purchaseData);
    // The request is asynchronous: process returns at once, and every state change for this order
    // happens inside onComplete.
    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
      @Override
      public void onComplete(NXToyResult nxToyResult) {
        if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
          // Any code other than SUCCESS is mapped to a store error code, keeping the server's
          // error text and detail.
          transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode), nxToyResult.errorText, nxToyResult.errorDetail));
          order.setOrderState(new OrderFailState());
          return;
        }

        // The cast relies on the postman handing back the link result type for a link request.
        NXToySubscriptionLinkResult result = (NXToySubscriptionLinkResult) nxToyResult;

        transaction.setUserId(result.user_id);
        transaction.setStampId(result.subscription_id);

        // Only reached on success, after the user ID and subscription ID are stored.
        setNextState(order);
      }
    });
  }
}
