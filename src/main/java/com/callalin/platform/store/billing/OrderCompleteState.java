/*
 * Final step of an order: it logs completion and returns control to the order through
 * completeState, without recording any transaction state itself.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderCompleteState extends OrderState {
	@Override
	Transaction.State getState() {
		return Transaction.State.Initialized;
	}

	@Override
	void process(final Order order) {
		ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Complete.");
		order.completeState();
	}
}
