/*
 * Quantity step that may show a store UI dialog before issuing, depending on the vendor. The UI
 * class is loaded by reflection on each run. The step just records QuantityChecked and moves to
 * issuing if the class cannot be loaded, if the vendor lacks multi-quantity payment, or if the
 * vendor is neither Google nor One. Dialog callbacks either advance or turn the dialog error into
 * a user-cancel error and fail the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.interfaces.StoreUIInterface;
import com.callalin.platform.store.vendor.VendorHolder;

public class OrderQuantityCheckState extends OrderState {
	private StoreUIInterface storeUI;

	/**
	 * Any failure to find or create the class, including a cast to the wrong type, is logged and
	 * gives null, so the dialog is skipped.
	 */
	private StoreUIInterface getStoreUI() {
		try {
			return (StoreUIInterface)(Class.forName("kr.co.callalin.toy.android.ui.store.NXPStoreUI").newInstance());
		} catch (Throwable t) {
			ToyLog.dd("exception : " + t.getMessage());
			return null;
		}
	}

	@Override
	public OrderState getNextOrderState() {
		return new OrderIssueState();
	}

	@Override
	Transaction.State getState(){
		return Transaction.State.QuantityChecked;
	}

	@Override
	void process(final Order order) {
		ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to check quantity.");
		storeUI = getStoreUI();
		if(storeUI == null){
			ToyLog.dd("skip dialog. StoreUI is null.");
			setNextState(order);
			return;
		}
		if(!VendorHolder.get().isAvailableMultiQuantityPayment()){
			ToyLog.dd("no action for multi quantity payment selection dialog. isAvailableMultiQuantityPayment(vendor): false");
			setNextState(order);
			return;
		}

		VendorHolder.VendorType vendorType = VendorHolder.getType();
		switch (vendorType) {
			case GOOGLE:
				processForGoogle(order);
				break;
			case ONE:
				processForOne(order);
				break;
			default:
				setNextState(order);
				break;
		}
	}

	public void processForGoogle(final Order order){
		final Transaction transaction = order.getTransaction();
		boolean showDialog = true;
		// Example: quantity 3 with multi quantity disabled still shows the dialog, while quantity
		// 1 with it disabled skips it.
		if(transaction.getQuantity() <= 1 && !transaction.isMultiQuantityEnabled()){
			showDialog = false;
		}
		// The quantity is reset to 1 before the checks below, so orders on this path always
		// continue with a single unit.
		transaction.setQuantity(1);

		if(!showDialog){
			ToyLog.dd("no action for multi quantity payment caution dialog." +
					" quantity:" + transaction.getQuantity() +
					", isMultiQuantityEnabled(transaction):" + transaction.isMultiQuantityEnabled());
			setNextState(order);
			return;
		}
		// The caution dialog appears only for a max quantity from 1 to 9; a value of 0, a negative
		// value, or 10 and above skips it.
		if(transaction.getMaxQuantity() <= 0 ||
			transaction.getMaxQuantity() >= 10){
			ToyLog.dd("skip for multi quantity payment caution dialog." +
				" maxQuantity:" + transaction.getMaxQuantity());
			setNextState(order);
			return;
		}
		storeUI.showMultiQuantityPaymentCautionDialog(
			order.getActivity(),
			transaction.getMaxQuantity(),
			(error) -> {
				if (error != null) {
					transaction.setError(Error.createError(
						Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(),
						error.getMessage(),
						error.getDescription()));
					order.setOrderState(new OrderFailState());
					return;
				}
				setNextState(order);
			});
	}

	public void processForOne(final Order order){
		final Transaction transaction = order.getTransaction();
		// A quantity already above 1 is kept as it is, and no selection dialog is shown.
		if(transaction.getQuantity() > 1){
			setNextState(order);
			return;
		}
		if(!transaction.isMultiQuantityEnabled()){
			ToyLog.dd("no action for multi quantity payment selection dialog." +
					" isMultiQuantityEnabled(transaction): false");
			setNextState(order);
			return;
		}

		storeUI.showMultiQuantitySelectionDialog(
				order.getActivity(),
				transaction.getMaxQuantity(),
				(quantity, error) -> {
					if (error != null) {
						transaction.setError(Error.createError(
								Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(),
								error.getMessage(),
								error.getDescription()));
						order.setOrderState(new OrderFailState());
						return;
					}
					// The user's choice replaces the quantity that the issue request sends later.
					transaction.setQuantity(quantity);
					setNextState(order);
				});
	}
}
