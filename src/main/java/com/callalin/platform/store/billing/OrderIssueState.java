/*
 * Issue step that asks the stamp server to create a stamp before the vendor payment. It builds the
 * request from the transaction and the store client id. On a valid reply it copies the server's
 * payload, stamp id and encrypted user id onto the transaction and then advances. The issue type,
 * the recorded state and the next step can be changed, so recovery wrappers reuse this logic; the
 * defaults are a normal issue, Issued, and the vendor purchase step. Any local or remote failure
 * records an error and switches the order to the fail state.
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

class OrderIssueState extends OrderState {
	/**
	 * Sent to the server as the issue type; recovery wrappers replace it with "restore".
	 */
	private String issueType = "normal";
	private Transaction.State state = Transaction.State.Issued;
	private OrderState nextOrderState = null;

	@Override
	public OrderState getNextOrderState() {
		// When no override is set, a fresh OrderVendorPurchaseState is built on each call.
		return nextOrderState == null?
			new OrderVendorPurchaseState():
			nextOrderState;
	}

	void setIssueType(String issueType){
		this.issueType = issueType;
	}

	void setNextOrderState(OrderState nextOrderState) {
		this.nextOrderState = nextOrderState;
	}

	void setState(Transaction.State state){
		this.state = state;
	}
	@Override
	Transaction.State getState(){
		return state;
	}

	@Override
	void process(final Order order) {
		Transaction transaction = order.getTransaction();
		ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue at stamp." +
			" state:" + stateName);

		// Fails before the request is built when the store is not initialized, so no request goes
		// out.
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
			issueType,
			transaction.getInflowPath(),
			transaction.getInflowTransactionId(),
			transaction.getQuantity());

		NXToyRequestPostman.getInstance().postRequest(request, (result) -> {
			if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
				transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
					result.errorText, result.errorDetail));
				order.setOrderState(new OrderFailState());
				return;
			}

			NXToyIssueResult issueResult = (NXToyIssueResult)(result);
			String stampId = issueResult.stamp_id;
			// The store type is read only for the debug log below.
			final String storeTypeCode = VendorHolder.get().getStoreType();
			final String encryptedUserId = issueResult.enc_user_id;
			ToyLog.dd("storeType:" + storeTypeCode);
			final String developerPayload = issueResult.payload;

			// The stamp id is what the purchase step checks later. An empty stamp id or payload
			// counts as missing and is reported as an invalid server response.
			if (Utility.isNullOrEmpty(stampId) ||
				Utility.isNullOrEmpty(developerPayload)) {
				ToyLog.e("stampId or developerPayload shouldn't be null" +
					" stampId:" + stampId + ", developerPayload:" + developerPayload);
				transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
				order.setOrderState(new OrderFailState());
				return;
			}

			ToyLog.dd("transaction.servicePayload:" + transaction.getServicePayload() +
				" , issueResult.payload:" + developerPayload);
			// Replaces the transaction payload with the one issued by the server. The service
			// payload sent in the request is left as it was.
			transaction.setPayload(developerPayload);
			transaction.setStampId(stampId);
			transaction.setEncryptedUserId(encryptedUserId);

			setNextState(order);
		});
	}
}
