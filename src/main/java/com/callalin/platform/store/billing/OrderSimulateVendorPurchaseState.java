/*
 * Simulated vendor purchase: it runs the regular vendor purchase step, records PaymentCompleted
 * and passes on the inherited default next step, which is completion.
 */
package com.callalin.platform.store.billing;

class OrderSimulateVendorPurchaseState extends OrderState {
	private OrderVendorPurchaseState base = new OrderVendorPurchaseState();

	@Override
	Transaction.State getState(){
		return Transaction.State.PaymentCompleted;
	}

	@Override
	void process(final Order order) {
		base.setState(getState());
		base.setNextOrderState(getNextOrderState());
		base.process(order);
	}
}
