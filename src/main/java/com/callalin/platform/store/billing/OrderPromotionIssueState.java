/*
 * Runs the promotion issue step of a purchase order. Once the store is initialized, it posts an
 * issue request built from the transaction's user, product, metadata, payloads, stamp parameters,
 * inflow data and quantity. The server reply arrives in a callback. On an error, the callback
 * records it and hands the order to the fail state. On success, it derives a developer payload by
 * the vendor's store type, stores it with the stamp id and encrypted user id on the shared
 * transaction, and hands the order on to purchase.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;

import org.json.JSONObject;

/**
 * Sends a promotion issue request. On success the stamp id and payload are stored in the
 * transaction and the order moves on to PURCHASE; otherwise it moves to FAILED.
 */
class OrderPromotionIssueState extends OrderState {

    /**
     * Sent as the issue type of every request built here.
     */
    public static final String ISSUE_TYPE_PROMOTION = "promotion";

    @Override
    Transaction.State getState() {
        return Transaction.State.Issued;
    }

    @Override
    void process(final Order order) {

        final Transaction transaction = order.getTransaction();

        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Checked before any request is built, so an uninitialized store fails the order at once
        // with no network call.
        if (!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }

        NXToyIssueRequest request = new NXToyIssueRequest(
                transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(),
                transaction.getServicePayload(),
                transaction.getStampParameters(),
                ISSUE_TYPE_PROMOTION,
                transaction.getInflowPath(),
                transaction.getInflowTransactionId(),
                transaction.getQuantity()
        );

        NXToyRequestPostman.getInstance().postRequest(request, result -> {

            // Any code other than success is mapped to a store error code, keeping the server's
            // error text and detail.
            if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                order.setOrderState(new OrderFailState());

            }
            else {

                // On success the reply is read as an issue result, so the request must yield that
                // result type.
                NXToyIssueResult issueResult = (NXToyIssueResult)result;

                String stampId = issueResult.stamp_id;

                String store_type = VendorHolder.get().getStoreType();
                String nullDeveloperPayload = null;
                String developerPayload = nullDeveloperPayload;
                String userId = issueResult.enc_user_id;

                ToyLog.dd("storeType:"+ store_type);

                // Only store types "gps", "sgs" and "one" yield a payload; any other type leaves
                // it null, which the check below turns into a failure.
                if("gps".equals(store_type) || "sgs".equals(store_type)){
                    developerPayload = (issueResult.payload != null) ? issueResult.payload : nullDeveloperPayload;
                }
                else if("one".equals(store_type)) {
                    developerPayload = getReprocessedPayloadForOneStore(issueResult.payload);
                }

                // Empty strings count as missing, like null, and fail the order as an invalid
                // server response.
                if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(developerPayload)) {
                      ToyLog.e("stampId or developerPayload shouldn't be null stampId:"+stampId+", developerPayload:"+developerPayload);
                      transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                      order.setOrderState(new OrderFailState());
                      return;
                }

                ToyLog.dd("transaction.servicePayload:" + transaction.getServicePayload()+" , issueResult.payload:"+developerPayload);

                transaction.setPayload(developerPayload);
                transaction.setStampId(stampId);
                transaction.setState(Transaction.State.Issued);
                transaction.setEncryptedUserId(userId);

                order.setOrderState(new OrderPurchaseState());

            }

        });

    }
    
    /**
     * Decodes the base64 payload as JSON and joins its stamp_id and user_id with a comma, e.g.
     * {"stamp_id":"s1","user_id":"u9"} gives "s1,u9"; null input, bad base64, bad JSON or a
     * missing key all give null.
     */
    private String getReprocessedPayloadForOneStore(String payload) {
        if(payload == null) return null;

        String unneedPayloadForOneStore = null;
        try {
            String totalPayload = Utility.base64DecodeStr(payload);
            JSONObject json = new JSONObject(totalPayload);

            String stamp_id = json.getString("stamp_id");
            String user_id = json.getString("user_id");
            return stamp_id + "," + user_id;
        } catch (Exception e) {
            ToyLog.e("In getReprocessedPayloadForOneStore, exception:" + e.toString());
        }

        return unneedPayloadForOneStore;
    }
}
