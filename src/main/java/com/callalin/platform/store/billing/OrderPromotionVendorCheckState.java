/*
 * Runs the vendor check step of a purchase order. It asks the current vendor whether the product
 * can be bought. In the asynchronous reply it fails the order on an error or missing details, or
 * records the price on the transaction and picks the next issue state by product type.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.vendor.VendorHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks with the vendor that the product can be purchased. On failure the order moves to
 * FAILED; on success the price is added to the stamp parameters and the order moves to
 * PROMOTION_ISSUE, or to the subscription issue state for subscription products.
 */
class OrderPromotionVendorCheckState extends OrderState {

    @Override
    Transaction.State getState() {
        return Transaction.State.VendorChecked;
    }

    @Override
    void process(final Order order) {

        final Transaction transaction = order.getTransaction();

        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");

        VendorHolder.get().checkPurchasableProduct(transaction.getProductId(), (productDetails, error) -> {

            // A reported error wins even if details are present.
            if (error != null) {
                transaction.setError(Error.createError(error));
                order.setOrderState(new OrderFailState());
                return;
            }

            if (productDetails == null) {
                ToyLog.e("In OrderPromotionVendorCheckState, productDetails is null!!! internal logic error.");
                transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                order.setOrderState(new OrderFailState());
                return;
            }

            // The stamp parameters object is updated in place and stored back, so the issue
            // request later carries the price and currency.
            JSONObject params = transaction.getStampParameters();

            try {
                // Price is stored as the micros count in text, e.g. 1,990,000 micros becomes
                // "1990000".
                params.put("price", String.valueOf(productDetails.getPriceAmountMicros()));
                params.put("currency", productDetails.getPriceCurrencyCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            transaction.setStampParameters(params);
            transaction.setState(Transaction.State.VendorChecked);

            //for Subscription
            String productType = productDetails.getType();
            // Any of these three type strings routes to subscription issue; every other type, null
            // included, is treated as in-app.
            if ("subs".equals(productType) || "auto".equals(productType) || "subscription".equals(productType)) {
                transaction.setProductType(Transaction.Type.Subscription);
                order.setOrderState(new OrderRecoverSubscriptionIssueState());

            } else {
                transaction.setProductType(Transaction.Type.Inapp);
                order.setOrderState(new OrderPromotionIssueState());
            }

        });

    }

}
