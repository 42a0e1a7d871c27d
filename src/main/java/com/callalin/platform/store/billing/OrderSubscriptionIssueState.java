/*
 * Subscription issue step that asks the stamp server to create a subscription before the vendor
 * payment. It sends the transaction's user, product, meta, service payload and stamp parameters,
 * together with the store client id and the issue type. On a valid reply it stores the server
 * payload, the encrypted user id and the subscription id, which goes into the transaction's stamp
 * id. Recovery wrappers reuse it by setting the issue type, the recorded state and the next step;
 * the defaults are a normal issue, Issued, and the vendor purchase step. A failed store check, a
 * server error or an incomplete reply all end in the fail state.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToySubscriptionIssueRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionIssueResult;
import com.callalin.platform.store.internal.Utility;

public class OrderSubscriptionIssueState extends OrderState {

    private String issueType = "normal";
    private Transaction.State state = Transaction.State.Issued;
    /**
     * Null means the default next step is used.
     */
    private OrderState nextOrderState = null;

    @Override
    public OrderState getNextOrderState() {
        return nextOrderState == null?
                new OrderVendorPurchaseState():
                nextOrderState;
    }

    public void setIssueType(String issueType){
        this.issueType = issueType;
    }

    public void setNextOrderState(OrderState nextOrderState) {
        this.nextOrderState = nextOrderState;
    }

    public void setState(Transaction.State state){
        this.state = state;
    }
    @Override
    Transaction.State getState(){
        return state;
    }

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();
        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to subscription issue request");

        // Fails before any request is sent when the store is not initialized.
        if (!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }

        // Unlike the regular issue request, this one sends no inflow path, inflow transaction id
        // or quantity.
        NXToySubscriptionIssueRequest request = new NXToySubscriptionIssueRequest(
                transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(),
                transaction.getServicePayload(),
                transaction.getStampParameters(),
                issueType);

        NXToyRequestPostman.getInstance().postRequest(request, (result) -> {
            // Server error codes are mapped to store error codes before they are kept on the
            // transaction.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
                        result.errorText, result.errorDetail));
                order.setOrderState(new OrderFailState());
                return;
            }

            NXToySubscriptionIssueResult issueResult = (NXToySubscriptionIssueResult)(result);
            String subscriptionId = issueResult.subscription_id;
            final String encryptedUserId = issueResult.enc_user_id;
            final String developerPayload = issueResult.payload;

            // Both the subscription id and the payload must be non-empty; otherwise the reply is
            // treated as an invalid server response.
            if (Utility.isNullOrEmpty(subscriptionId) ||
                Utility.isNullOrEmpty(developerPayload)) {
                ToyLog.e("subscriptionId or developerPayload shouldn't be null" +
                        " subscriptionId:" + subscriptionId + ", developerPayload:" + developerPayload);
                transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                order.setOrderState(new OrderFailState());
                return;
            }

            ToyLog.dd("transaction.servicePayload:" + transaction.getServicePayload() +
                    " , issueResult.payload:" + developerPayload);
            transaction.setPayload(developerPayload);
            // The subscription id is stored as the stamp id, so later steps that read the stamp id
            // get it.
            transaction.setStampId(subscriptionId);
            transaction.setEncryptedUserId(encryptedUserId);

            setNextState(order);
        });
    }
}
