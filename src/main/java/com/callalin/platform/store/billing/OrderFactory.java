/*
 * Picks the order implementation. A proxy order is used whenever the store exposes a debug
 * activity; otherwise the regular billing order is used.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;

class OrderFactory {
	static Order createOrder(Transaction transaction) {
		if (NexonStore.getActivityForDebug() != null) {
			return new BillingProxyOrder(transaction);
		}
		return new BillingOrder(transaction);
	}
}
