/*
 * Restore version of the vendor check. It reads the transaction's product type, then runs the
 * wrapped vendor check with VendorChecked. Subscriptions go next to subscription restore issuing;
 * all other types go to regular restore issuing.
 */
package com.callalin.platform.store.billing;

class OrderRecoverVendorCheckState extends OrderState {
	private Transaction.Type productType = null;
	private OrderVendorCheckState base = new OrderVendorCheckState();

	@Override
	public OrderState getNextOrderState() {
		// Valid only after process has stored the product type; a null type throws in this switch.
		switch (productType) {
			case Subscription: {
				return new OrderRecoverSubscriptionIssueState();
			}
			default: {
				return new OrderRecoverIssueState();
			}
		}
	}

	@Override
	Transaction.State getState() {
		return Transaction.State.VendorChecked;
	}

	@Override
	void process(final Order order) {
		productType = order.transaction.getProductType();
		base.setState(getState());
		base.setNextOrderState(getNextOrderState());
		base.process(order);
	}
}
