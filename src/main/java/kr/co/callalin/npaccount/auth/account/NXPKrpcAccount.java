/*
 * Deletes the signed-in account for the TPA and KRPC environments by sending the user to the Nexon
 * membership withdrawal page and then checking whether the account still exists. delete rejects
 * sessions that are not main-provider logins. It shows a not-supported notice when the service
 * disallows KRPC deletion, and otherwise loads the joined service lists into the shared
 * confirmation alert, which this object words. Confirming fetches an encrypted token, opens the
 * withdrawal page through the NPNexonCom provider, and after that page returns asks the server for
 * the user's status. A null error means the account was deleted; the other endings arrive as an
 * NXPAuthError.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPGetEncryptTokenByNexonSNRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetNexonUserStatusRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPKrpcAccount implements Account, AccountDeletionAlertInfo {

	/**
	 * The application context is kept so the Activity passed in is not retained; it is used only
	 * to read the app name for the description.
	 */
	private final Context applicationContext;
	private final NXPStringResourceReader stringResourceReader;
	private final NXToyAuthManager authManager;
	private final NXToySession session;

	public NXPKrpcAccount(@NonNull Context context,
							@NonNull NXPStringResourceReader stringResourceReader,
							@NonNull NXToyAuthManager authManager,
							@NonNull NXToySession session) {
		this.applicationContext = context.getApplicationContext();
		this.stringResourceReader = stringResourceReader;
		this.authManager = authManager;
		this.session = session;
	}

	@Override
	public void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
		final int currentLoginType = session.getType();
		if (!NXToyLoginType.isMainProviderType(currentLoginType)) {
			String message = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
			callback.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, message, message));
			return;
		}
		// Here the caller is answered only when the notice's confirm button is pressed, since no
		// cancel listener is set on this builder.
		if (!NXPService.getInstance().canDeleteKRPCAccount()) {
			final String message = stringResourceReader.getString(R.string.npres_not_support_delete_nexon_account_message);
			final NXPAlertDialog.Builder alertDialogBuilder = new NXPAlertDialog.Builder(activity);
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setPositiveButton(stringResourceReader.getString(R.string.confirm),
					view -> callback.onResult(new NXPAuthError(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, message, message)));
			alertDialogBuilder.show();
			return;
		}
		authManager.getServiceListByUser(currentLoginType, result -> {
			NXPGetJoinServiceListByNpsnResult joinServiceListResult = (NXPGetJoinServiceListByNpsnResult) result;
			if (joinServiceListResult.errorCode != AuthErrorCode.Success.value) {
				String message = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
				callback.onResult(new NXPAuthError(joinServiceListResult.errorCode, message, message));
				return;
			}
			authManager.showAlertForAccountDeletion(activity, joinServiceListResult.result.mobileList,
					joinServiceListResult.result.pcList, this, new AlertDialogCallback() {
						@Override
						public void onClickNegativeButton() {
							// This message, the play-list label and both button labels are
							// requested with the KO_KR locale code, while the other texts use the
							// reader's default lookup.
							String message = stringResourceReader.getString(R.string.npres_account_deletion_cancel_message, NXLocale.LOCALE.KO_KR.getLocaleCode());
							callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value,
									message,
									message));
						}

						@Override
						public void onClickPositiveButton() {
							deleteAccount(activity, currentLoginType, callback);
						}
					});
		});
	}

	@Override
	@NonNull
	public String getTitle() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_title);
	}

	@Override
	@NonNull
	public String getDescription() {
		final String template = stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_message);
		// The header template is formatted with the host app's name as its single argument.
		return String.format(template, NXApplicationUtil.getApplicationName(applicationContext));
	}

	@Override
	@NonNull
	public String getHighlightedText() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_highlighted_message);
	}

	@Override
	@NonNull
	public String getWarningText() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_warning_message);
	}

	@Override
	@NonNull
	public String getUpdateIntervalText() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_play_list_description);
	}

	@Override
	@NonNull
	public String getCurrentPlayingGamesText() {
		return stringResourceReader.getString(R.string.npres_account_deletion_alert_play_game_list, NXLocale.LOCALE.KO_KR.getLocaleCode());
	}

	@Override
	@NonNull
	public String getQuestionText() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_message);
	}

	@Override
	@NonNull
	public String getConfirmButtonText() {
		return stringResourceReader.getString(R.string.confirm, NXLocale.LOCALE.KO_KR.getLocaleCode());
	}

	@Override
	@NonNull
	public String getCancelButtonText() {
		return stringResourceReader.getString(R.string.npres_cancel, NXLocale.LOCALE.KO_KR.getLocaleCode());
	}

	/**
	 * Runs three steps in order: get an encrypted token, show the withdrawal page with it and the
	 * stored member access code, then check the result with a status lookup. A token failure stops
	 * before any page is shown.
	 */
	private void deleteAccount(@NonNull Activity activity, int loginType, @NonNull AccountDeletionCallback callback) {
		NXPGetEncryptTokenByNexonSNRequest request = new NXPGetEncryptTokenByNexonSNRequest();
		NXToyRequestPostman.getInstance().postRequest(request, result -> {
			int errorCode = result.errorCode;
			if (errorCode != AuthErrorCode.Success.value) {
				callback.onResult(new NXPAuthError(errorCode, result.errorText, result.errorDetail));
				return;
			}
			NXPGetEncryptTokenByNexonSNResult encryptTokenResult = (NXPGetEncryptTokenByNexonSNResult) result;
			showAccountDeletionPage(activity, encryptTokenResult.result.encrypt,
					NXToyCommonPreferenceController.getInstance().getNkMemberAccessCode(), () -> {
						NXPGetNexonUserStatusRequest statusRequest = new NXPGetNexonUserStatusRequest(loginType);
						NXToyRequestPostman.getInstance().postRequest(statusRequest,
								statusResult -> {
									// The user status lookup fails once the account is gone
									boolean isDeleted = statusResult.errorCode != AuthErrorCode.Success.value;
									if (isDeleted) {
										callback.onResult(null);
										return;
									}
									// A successful lookup means the account survived, and it is
									// reported with the generic request-failed text.
									String message = stringResourceReader.getString(R.string.npres_request_failed);
									callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountFailed.value, message, message));
								});
					});
		});
	}

	private void showAccountDeletionPage(@NonNull Activity activity, @NonNull String appCrypt,
									@NonNull String memberAccessCode, @NonNull Runnable task) {
		// The provider is looked up by the NXCom login type. If it is missing or is not an
		// NPNexonCom, this throws inside the token request's callback instead of reaching the
		// caller's callback.
		NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
		if (!(provider instanceof NPNexonCom)) {
			throw new RuntimeException("Nexon Auth Provider not found.");
		}
		NPNexonCom nxCom = (NPNexonCom) provider;
		// The provider's own result is ignored; only the later status lookup decides the outcome.
		nxCom.unregisterNexonMembership(activity, appCrypt, memberAccessCode, npAuthResult -> task.run());
	}
}
