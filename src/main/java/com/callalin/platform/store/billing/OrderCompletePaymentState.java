package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * Marks the payment completed once the vendor has consumed (or acknowledged) the purchase, then
 * ends the order.
 */
class OrderCompletePaymentState extends OrderState {
	@Override
	Transaction.State getState() {
		return Transaction.State.PaymentCompleted;
	}

	@Override
	void process(final Order order) {
		ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Payment completed.");
		// Nothing else happens in this state besides logging; the order moves straight to its next
		// state.
		setNextState(order);
	}
}
