/*
 * Deletes the signed-in account for the Arena environment through asynchronous steps that end in
 * the caller's callback. delete first rejects sessions that are not main-provider logins. It then
 * fetches the user's joined mobile and PC services and hands them to the auth manager's
 * confirmation alert, with this object as the text source. Confirming posts a deletion request; a
 * server refusal for a global account instead offers a customer-support web page. Success is
 * reported as a null error, and the other endings as an NXPAuthError.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPArenaAccount implements Account, AccountDeletionAlertInfo {

	private final NXPStringResourceReader stringResourceReader;
	private final NXToyAuthManager authManager;
	/**
	 * The session is captured at construction; its login type is read again on each delete call.
	 */
	private final NXToySession session;

	public NXPArenaAccount(@NonNull NXPStringResourceReader stringResourceReader,
							@NonNull NXToyAuthManager authManager,
							@NonNull NXToySession session) {
		this.stringResourceReader = stringResourceReader;
		this.authManager = authManager;
		this.session = session;
	}

	@Override
	public void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
		// Only main-provider logins can be deleted; any other type ends at once with the
		// not-logged-in error, before any network call.
		final int currentLoginType = session.getType();
		if (!NXToyLoginType.isMainProviderType(currentLoginType)) {
			String message = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
			callback.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, message, message));
			return;
		}
		authManager.getServiceListByUser(currentLoginType, result -> {
			// A failed lookup stops the flow, reporting the server's error code with a localized
			// message instead of the server text.
			NXPGetJoinServiceListByNpsnResult joinServiceListResult = (NXPGetJoinServiceListByNpsnResult) result;
			if (joinServiceListResult.errorCode != AuthErrorCode.Success.value) {
				String message = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
				callback.onResult(new NXPAuthError(joinServiceListResult.errorCode, message, message));
				return;
			}
			// This object supplies the alert's texts through AccountDeletionAlertInfo; declining
			// reports the cancel error, and confirming starts the deletion request.
			authManager.showAlertForAccountDeletion(activity, joinServiceListResult.result.mobileList,
				joinServiceListResult.result.pcList, this, new AlertDialogCallback() {
					@Override
					public void onClickNegativeButton() {
						callback.onResult(createCancelError());
					}

					@Override
					public void onClickPositiveButton() {
						requestAccountDeletion(activity, callback);
					}
				});
		});
	}

	@Override
	@NonNull
	public String getTitle() {
		// The title and the highlighted text read the same resource, so the highlighted word
		// matches the title.
		return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
	}

	@Override
	@NonNull
	public String getDescription() {
		return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_description);
	}

	@Override
	@NonNull
	public String getHighlightedText() {
		return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
	}

	@Override
	@NonNull
	public String getWarningText() {
		// Not used for Arena
		return "";
	}

	@Override
	@NonNull
	public String getUpdateIntervalText() {
		// Not used for Arena
		return "";
	}

	@Override
	@NonNull
	public String getCurrentPlayingGamesText() {
		return stringResourceReader.getString(R.string.npres_account_deletion_alert_play_game_list);
	}

	@Override
	@NonNull
	public String getQuestionText() {
		return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_question_message);
	}

	@Override
	@NonNull
	public String getConfirmButtonText() {
		return stringResourceReader.getString(R.string.confirm);
	}

	@Override
	@NonNull
	public String getCancelButtonText() {
		return stringResourceReader.getString(R.string.npres_cancel);
	}

	/**
	 * Sorts the reply into three endings: success gives null, the global-account refusal opens a
	 * support prompt, and any other code is passed through with the server's text and detail.
	 */
	private void requestAccountDeletion(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
		NXPDeleteAccountRequest request = new NXPDeleteAccountRequest();
		NXToyRequestPostman.getInstance().postRequest(request,
				result -> {
					int errorCode = result.errorCode;
					if (errorCode == AuthErrorCode.Success.value) {
						callback.onResult(null);
						return;
					}
					if (errorCode == AuthErrorCode.CanNotDeleteGlobalAccount.value) {
						// Only this error code leads to a cast to the delete-result payload, whose
						// csUrl opens the support page.
						NXPToyDeleteAccountResult deleteAccountResult = (NXPToyDeleteAccountResult) result;
						// Continue, the negative button and cancelling the dialog each lead to a
						// callback, so the caller hears back whichever way the prompt ends.
						NXPAlertDialog.Builder alertDialogBuilder = new NXPAlertDialog.Builder(activity);
						alertDialogBuilder.setMessage(stringResourceReader.getString(R.string.npres_global_account_deletion_cs_alert_message))
								.setPositiveButton(stringResourceReader.getString(R.string.npres_continue), view -> {
									// Falls back to a fixed support address when the result gives
									// none, then makes sure a scheme prefix is present before
									// opening the page.
									String csUrl = NXStringUtil.getOrDefault(deleteAccountResult.result.csUrl, "https://support.example");
									if (!csUrl.startsWith("https://") && !csUrl.startsWith("https")){
										csUrl = "https://" + csUrl;
									}
									showArenaCSPage(activity, csUrl, callback);
								})
								.setNegativeButton(stringResourceReader.getString(R.string.npres_cancel),
										view -> {
											callback.onResult(createCancelError());
										})
								.setOnCancelListener(dialogInterface -> callback.onResult(createCancelError()))
								.show();
						return;
					}
					callback.onResult(new NXPAuthError(errorCode, result.errorText, result.errorDetail));
				});
	}

	/**
	 * Closing the support page never completes the deletion; it is always reported as the
	 * ArenaCSPageClosed error, whatever the close result holds.
	 */
	private void showArenaCSPage(Activity activity, String csUrlString, @NonNull AccountDeletionCallback callback) {
		NXPWebInfo info = new NXPWebInfo(csUrlString);
		info.setTitle(stringResourceReader.getString(R.string.npres_customer_center));
		NXPWebDialog dialog = NXPWebDialog.newInstance(activity, info);
		dialog.setCloseListener(result -> {
			callback.onResult(new NXPAuthError(AuthErrorCode.ArenaCSPageClosed.value, "Arena CS page closed", "Arena CS page closed"));
		});
		dialog.showDialog(activity, "NXPWebDialog");
	}

	/**
	 * Shared by the alert's and the support prompt's cancel paths, so these user cancels report
	 * the same code and message.
	 */
	private NXPAuthError createCancelError() {
		String message = stringResourceReader.getString(R.string.npres_account_deletion_cancel_message);
		return new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, message, message);
	}
}
