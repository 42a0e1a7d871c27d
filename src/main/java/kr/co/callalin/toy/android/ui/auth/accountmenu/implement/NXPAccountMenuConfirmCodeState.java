/*
 * Handles entry of a link code received from another device. Confirming sends the code for
 * validation. If validation succeeds, an alert asks the user to confirm, and its positive button
 * posts a migration request with the code and the session's GcId. Every migration result, success
 * or failure, goes to the dialog's result listener and the dialog closes; only a success also
 * updates the session user first. The back action returns to the link state. createView must run
 * first, since it sets both fields.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPUpdatedUser;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuConfirmCodeView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * 연동 코드 입력 화면의 상태 클래스
 */
public class NXPAccountMenuConfirmCodeState implements NXPAccountMenuState {
	/**
	 * Assigned in createView. The validation callback writes error text into it and
	 * setCloseButtonClickListener delegates to it, so both depend on createView having run.
	 */
	private NXPAccountMenuConfirmCodeView confirmCodeView;
	/**
	 * Kept from createView so the migration callback can report the result and close the dialog.
	 * While it is still null, the callback updates the session but reports nothing.
	 */
	private NXPAccountMenuDialog dialog;

	/**
	 * gcid로 계정 이관하는 API를 호출하고, 완료되면 팝업 화면을 닫고 콜백을 전달합니다.
	 * @param mgToken
	 */
	private void migrationForGcid(String mgToken) {
		final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
		
		NXToyRequestListener listener = new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult result) {
				// The cast and the session update happen only on success. A failed migration
				// leaves the session user as it was but still reaches the listener below.
				if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					NXToyMigrationForGcidResult resultObj = (NXToyMigrationForGcidResult) result;
					// The numeric npsn becomes the user id string (for example, 12345 becomes
					// "12345"). The login type is always set to game center, whatever the previous
					// login was.
					NXPUpdatedUser updatedUser = new NXPUpdatedUser.Builder().setUserId(String.valueOf(resultObj.result.npsn))
																			 .setNpToken(resultObj.result.npToken)
																			 .setLoginType(NXToyLoginType.LoginTypeGameCenter.getValue())
																			 .build();
					sessionManager.onUpdateUser(updatedUser);
				}
				
				// This runs for success and failure alike, so the caller's listener sees every
				// outcome before the dialog is dismissed.
				if(dialog != null) {
					dialog.getToyResultListener().onResult(result);
					dialog.dismiss();
				}
			}
		};
		
		// The confirmed code is paired with the GcId of the session that is current when the user
		// presses the positive button.
		NXToyMigrationForGcidRequest request = new NXToyMigrationForGcidRequest(mgToken, sessionManager.getSession().getGcId());
		NXToyRequestPostman.getInstance().postRequest(request, listener);
	}

	/**
	 * 백 버튼을 눌렀을 때의 동작을 정의한 메서드입니다.
	 * @param dialog
	 */
	private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
		dialog.changeState(new NXPAccountMenuLinkState());
	}

	/**
	 * 확인 창 띄우기
	 *
	 * @param activity
	 * @param mgToken
	 */
	private void showConfirmDialog(final Activity activity, final String mgToken) {

		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

		// The alert is built on the activity's UI thread because this method is entered from a
		// request callback whose thread is not controlled here.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
				String message = localeManager.getString(R.string.npres_account_menu_receive_link_other_device_check_desc);
				String positiveText = localeManager.getString(R.string.confirm);
				String negativeText = localeManager.getString(R.string.npres_cancel);

				builder.setMessage(message);
				// Only the positive button starts the migration. The negative listener does
				// nothing, so cancelling sends no request and leaves this state unchanged.
				builder.setPositiveButton(positiveText, new OnClickListener() {
					@Override
					public void onClick(View view) {
						migrationForGcid(mgToken);
					}
				});

				builder.setNegativeButton(negativeText, new OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});

				builder.create().show();
			}
		});
	}

	/**
	 * 연동 확정 코드 토큰이 유효한지 확인 합니다.
	 *
	 * @param activity
	 * @param mgToken
	 */
	private void validateMGTokenForGcid(final Activity activity, final String mgToken) {

		NXToyRequestListener listener = new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// Zero means the code passed validation. Any other value puts the result's error
				// text into the view and keeps this screen.
				if(result.errorCode == 0) {
					showConfirmDialog(activity, mgToken);
				} else {
					confirmCodeView.setErrorText(result.errorText);
				}

			}
		};

		NXToyValidateMGTokenRequest request = new NXToyValidateMGTokenRequest(mgToken);
		NXToyRequestPostman.getInstance().postRequest(request, listener);
	}

	@Override
	public View createView(final NXPAccountMenuDialog dialog) {
		this.dialog = dialog;
		final Activity activity = dialog.getActivity();
		Context context = activity.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		confirmCodeView = (NXPAccountMenuConfirmCodeView) inflater.inflate(R.layout.nxp_account_menu_confirm_code, null);
		confirmCodeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();

				// The view reports clicks from its buttons here, and the id chooses the action.
				// Other ids are ignored.
				if(viewId == R.id.backBtn) {
					onBackButtonPressed(dialog);
				} else if(viewId == R.id.account_menu_link_other_device_code_btn) {
					// Clears the previous error description before each new attempt, so an old
					// message is not shown while the new request runs.
					confirmCodeView.setErrorDescriptionVisibility(View.GONE);
					// The code is read at click time and passed as is; no local check is made
					// before the request.
					validateMGTokenForGcid(activity, confirmCodeView.getLinkCode());
				}
			}
		});

		return confirmCodeView;
	}

	@Override
	public void onBackPressed(NXPAccountMenuDialog dialog) {
		// The keypad back key acts like the on-screen back button and returns to a new link state.
		onBackButtonPressed(dialog);
	}

	@Override
	public void setCloseButtonClickListener(OnClickListener listener) {
		confirmCodeView.setCloseButtonClickListener(listener);
	}
}
