/*
 * Restore version of issuing. It sets up a wrapped issue step with the restore type, the Issued
 * state and purchase verification as the next step, then hands processing to it.
 */
package com.callalin.platform.store.billing;

class OrderRecoverIssueState extends OrderState {
	private OrderIssueState base = new OrderIssueState();

	@Override
	Transaction.State getState(){
		return Transaction.State.Issued;
	}

	@Override
	public OrderState getNextOrderState() {
		return new OrderPurchaseState();
	}

	@Override
	void process(final Order order) {
		base.setIssueType("restore");
		base.setState(getState());
		base.setNextOrderState(getNextOrderState());
		base.process(order);
	}
}
