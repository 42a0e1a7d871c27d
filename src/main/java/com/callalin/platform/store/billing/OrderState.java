/*
 * Base of every order step. Each step runs process. setNextState records the step's transaction
 * state first and then gives the order its next step, which is completion unless a subclass
 * overrides it.
 */
package com.callalin.platform.store.billing;

abstract class OrderState {
	protected final String stateName;

	abstract Transaction.State getState();
	protected OrderState getNextOrderState() {
		return new OrderCompleteState();
	}

	OrderState(){
		// Uses the runtime subclass name, so log lines name the concrete step.
		stateName = this.getClass().getSimpleName();
	}

	abstract void process(final Order order);

	protected void setNextState(Order order){
		order.transaction.setState(getState());
		order.setOrderState(getNextOrderState());
	}
}
