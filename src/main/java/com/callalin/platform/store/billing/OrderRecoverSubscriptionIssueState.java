/*
 * Restore version of subscription issuing. It sets the wrapped subscription issue step to the
 * restore type and Issued, sends it to subscription linking next, and hands processing to it.
 */
package com.callalin.platform.store.billing;

class OrderRecoverSubscriptionIssueState extends OrderState {
    private OrderSubscriptionIssueState base = new OrderSubscriptionIssueState();

    @Override
    Transaction.State getState() {
        return Transaction.State.Issued;
    }

    @Override
    public OrderState getNextOrderState() {
        return new OrderSubscriptionLinkState();
    }

    @Override
    void process(final Order order) {
        base.setIssueType("restore");
        base.setState(getState());
        base.setNextOrderState(getNextOrderState());
        base.process(order);
    }
}
