/*
 * Supplies every text shown in the account-deletion confirmation alert, from title to button
 * labels, so each account kind can word the shared dialog.
 */
package kr.co.callalin.npaccount.auth.account;

import androidx.annotation.NonNull;

public interface AccountDeletionAlertInfo {

	@NonNull
	String getTitle();

	@NonNull
	String getDescription();

	@NonNull
	String getHighlightedText();

	@NonNull
	String getWarningText();

	@NonNull
	String getUpdateIntervalText();

	@NonNull
	String getCurrentPlayingGamesText();

	@NonNull
	String getQuestionText();

	@NonNull
	String getConfirmButtonText();

	@NonNull
	String getCancelButtonText();
}
