/*
 * Simulated vendor check: it runs the regular vendor check and records VendorChecked, but sends
 * the order to the simulated vendor purchase step instead.
 */
package com.callalin.platform.store.billing;

class OrderSimulateVendorCheckState extends OrderState {
	private OrderVendorCheckState base = new OrderVendorCheckState();

	@Override
	Transaction.State getState() {
		return Transaction.State.VendorChecked;
	}

	@Override
	public OrderState getNextOrderState() {
		return new OrderSimulateVendorPurchaseState();
	}

	@Override
	void process(final Order order) {
		base.setState(getState());
		base.setNextOrderState(getNextOrderState());
		base.process(order);
	}
}
