/*
 * Purchase step that checks the vendor receipt with the stamp server. It sends the stamp id from
 * issuing and the purchase data from the vendor. On success it stores the returned stamp id and
 * stamp token, records Purchased and moves to the vendor consume step. On failure it stores a
 * mapped error and ends in the fail state. For four receipt-related error codes it first asks the
 * vendor to consume the purchase, and both outcomes of that consume still fail the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPurchaseState extends OrderState {

	@Override
	Transaction.State getState(){
		return Transaction.State.Purchased;
	}

	@Override
	public OrderState getNextOrderState() {
		return new OrderVendorConsumeState();
	}

	@Override
	void process(final Order order) {
		final Transaction transaction = order.getTransaction();
		ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to purchase at stamp.");
		String stampId = transaction.getStampId();
		String purchaseData = transaction.getPurchaseData();
		// Both values must be present before the server is contacted; a missing one fails with a
		// parameter error and no request is sent.
		if (Utility.isNullOrEmpty(stampId) ||
			Utility.isNullOrEmpty(purchaseData)) {
			Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
			Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
			transaction.setError(error);
			order.setOrderState(new OrderFailState());
			ToyLog.e("Parameter is invalid. stampId:" + stampId + ", purchaseData:" + purchaseData);
			return;
		}

		NXToyPurchaseRequest request = new NXToyPurchaseRequest(stampId, purchaseData);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
						result.errorText, result.errorDetail));

					// Here the raw server code is compared against store error code values, while
					// the error stored above uses the mapped code.
					if (result.errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue() ||
 						result.errorCode == Constants.ErrorCode.PurchaseCanceled.getValue() ||
 						result.errorCode == Constants.ErrorCode.InvalidTransactionFlow.getValue() ||
						result.errorCode == Constants.ErrorCode.ExceedLimitPurchase.getValue()) {
						// The product id is decoded only for the log line below. A JSON failure
						// leaves it null and does not stop the consume.
						JSONObject purchaseDataJson;
						String productId = null;
						try {
							String purchaseData = order.getTransaction().getPurchaseData();
							String decodedPurchaseData = Utility.base64DecodeStr(purchaseData);
							purchaseDataJson = new JSONObject(decodedPurchaseData);
							productId = purchaseDataJson.optString("product_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The consume runs asynchronously with the transaction's consume token.
						// Either callback moves the order to the fail state and keeps the error
						// already set above.
						VendorHolder.get().consumeProduct(transaction.getConsumeToken(), new VendorInterface.IABConsumeCallback() {
							@Override
							public void onFailed(Error error) {
								ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Failed to consume at store");
								order.setOrderState(new OrderFailState());
							}

							@Override
							public void onSuccess() {
								ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Success to consume at store");
								order.setOrderState(new OrderFailState());
							}
						});
						// Logged as soon as the consume call returns, whether or not the consume
						// has finished yet.
						ToyLog.i("receipt is invalid. force consume completed. productId:" + productId);

					} else {
						order.setOrderState(new OrderFailState());
					}
					return;
				}
				NXToyPurchaseResult purchaseResult = (NXToyPurchaseResult)result;

				String stampId = purchaseResult.stamp_id;
				String stampToken = purchaseResult.stamp_token;

				// A success reply still needs both values; the new stamp token is what the finish
				// step sends.
				if (Utility.isNullOrEmpty(stampId) ||
					Utility.isNullOrEmpty(stampToken)) {
					ToyLog.e("stampId shouldn't be null " +
						" stampId:" + stampId + ", stampToken:" + stampToken);
					transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
					order.setOrderState(new OrderFailState());
					return;
				}

				// Replaces the stamp id from issuing with the one the server returned.
				transaction.setStampId(stampId);
				transaction.setStampToken(stampToken);
				setNextState(order);
			}
		});
	}
}
