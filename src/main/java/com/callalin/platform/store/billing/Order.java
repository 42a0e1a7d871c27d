package com.callalin.platform.store.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base for a purchase flow driven by OrderState objects; each state calls setOrderState to hand
 * control to the next state.
 */
abstract class Order {
	protected final Integer loggerSerialNumber;

	protected final Transaction transaction;

	private Activity activity;

	Order(Transaction transaction, Integer loggerSerialNumber) {
		this.transaction = transaction;
		this.loggerSerialNumber = loggerSerialNumber;
	}

	/**
	 * Called by OrderCompleteState once the flow reaches its end.
	 */
	abstract void completeState();

	abstract void process(@Nullable ProcessCallback callback);

	/**
	 * Each state either advances through setNextState or jumps to OrderFailState through this
	 * method.
	 */
	abstract void setOrderState(@NonNull final OrderState orderState);

	/*
	 * Returns the activity in which the process was processed.
	 *
	 * @return The current activity.
	 */
	Activity getActivity() {
		return activity;
	}

	/*
	 * Returns the logger serial number.
	 *
	 * @return logger serial number
	 */
	Integer getLoggerSerialNumber() {
		return loggerSerialNumber;
	}

	/*
	 * Returns transaction information.
	*
	* @return The transaction information.
	*/
	Transaction getTransaction() {
		return transaction;
	}

	/*
	 * Sets the activity in which the process is processed.
	 *
	 * @param activity The current activity.
	 */
	void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Receives the transaction when processing ends, whether it finished or failed.
	 */
	interface ProcessCallback {
		void onCompleted(Transaction transaction);
	}
}
