/*
 * Failure step: it makes sure the transaction carries an error and logs that error unless the user
 * cancelled. It then records the Failed state and moves to the inherited next step, which is
 * completion.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderFailState extends OrderState {
	@Override
	Transaction.State getState(){
		return Transaction.State.Failed;
	}

	@Override
	void process(final Order order) {
		ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Failure during processing.");
		Transaction transaction = order.getTransaction();
		Error error = transaction.getError();
		// A failure that arrives without a recorded error gets a generic invalid-fail-state error,
		// so the code check and log below never see a null error.
		if (error == null) {
			error = Error.createError(Constants.ErrorCode.BillingInvalidFailStateError);
			transaction.setError(error);
		}
		if(error.getCode() != Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue()) {
			ToyLog.e("Failure during processing purchase." +
				" code:" + error.getCode() +
				", message:" + error.getMessage() +
				", transaction:" + transaction);
		}

		setNextState(order);
	}
}
