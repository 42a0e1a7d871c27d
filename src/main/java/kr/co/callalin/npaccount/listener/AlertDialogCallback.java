package kr.co.callalin.npaccount.listener;

/**
 * Receives which button of a two-button alert the user pressed.
 */
public interface AlertDialogCallback {
	/**
	 * Called for the negative button; the positive one has its own callback.
	 */
	void onClickNegativeButton();

	/**
	 * Called for the positive button; only one of the two fires per press.
	 */
	void onClickPositiveButton();
}
