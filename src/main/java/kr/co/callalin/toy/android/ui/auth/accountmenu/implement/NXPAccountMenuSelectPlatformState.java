/*
 * Lets the user pick the target platform for a migration. Picking Android only shows a failure
 * message. Picking iOS shows a progress dialog and posts a request for a migration token. When the
 * token arrives, the dialog moves to the generate-code state with the token as the code; on error
 * it moves to a message state. Both message paths return here on back, and back from this screen
 * goes to the link state.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyCreateMGTokenForGcidRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuSelectPlatformView;

/**
 * 플랫폼 선택 화면의 상태 클래스
 */
public class NXPAccountMenuSelectPlatformState implements NXPAccountMenuState {
	private NXPAccountMenuSelectPlatformView selectPlatformView;

	/**
	 * 계정 이관에 필요한 코드를 생성하고 생성되면 해당 코드를 보여주는 화면으로 전환합니다.
	 * @param dialog 코드가 생성되면 상태 전환에 필요한 dialog
	 * @param activity 다이얼로그를 사용하기 위해 전달 받는 activity
	 */
	private void createMigrationCode(final NXPAccountMenuDialog dialog, final Activity activity) {
		// A new progress dialog is made for each request and captured by the callback, which is
		// the only place that dismisses it.
		final NXProgressDialog progressDialog = new NXProgressDialog(activity);

		NXToyRequestListener listener = new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult result) {
				// The callback's thread is not controlled here, so dismissing the progress dialog
				// and switching state are posted to the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();

						// Any nonzero error code shows a fixed localized failure message rather
						// than the result's own error text.
						if(result.errorCode != 0) {
							NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
							dialog.changeState(new NXPAccountMenuMessageState(NXPAccountMenuMessageState.RETURN_PLATFORM_SELECT_STATE, localeManager.getString(R.string.npres_account_menu_receive_link_other_device_fail_already_add)));
						} else	{

							// Reached only when the error code is 0. The returned mgToken becomes
							// the code shown on the next screen.
							NXToyCreateMGTokenForGcidResult resultObj = (NXToyCreateMGTokenForGcidResult) result;

							dialog.changeState(new NXPAccountMenuGenerateCodeState(resultObj.result.mgToken));
						}

					}
				});

			}
		};

		// Shown before the request is posted, so it is already visible when the callback dismisses
		// it.
		progressDialog.show();
		NXToyCreateMGTokenForGcidRequest request = new NXToyCreateMGTokenForGcidRequest();
		NXToyRequestPostman.getInstance().postRequest(request, listener);
	}
	
	/**
	 * 백 버튼을 눌렀을 때의 동작을 정의한 메서드입니다.
	 * @param dialog
	 */
	private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
		dialog.changeState(new NXPAccountMenuLinkState());
	}

	@Override
	public View createView(final NXPAccountMenuDialog dialog) {
		final Activity activity = dialog.getActivity();
		final Context context = activity.getApplicationContext();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Assigned here, so setCloseButtonClickListener depends on createView having run first.
		selectPlatformView = (NXPAccountMenuSelectPlatformView) inflater.inflate(R.layout.nxp_account_menu_select_platform, null);
		selectPlatformView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();

				if(viewId == R.id.backBtn) {
					onBackButtonPressed(dialog);
				} else if(viewId == R.id.account_menu_select_android_link_other_device_btn) {
					NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
					// The Android choice sends no request. It goes straight to a message screen
					// whose back returns here.
					dialog.changeState(new NXPAccountMenuMessageState(NXPAccountMenuMessageState.RETURN_PLATFORM_SELECT_STATE, localeManager.getString(R.string.npres_account_menu_link_other_device_os_select_fail)));
				} else if(viewId == R.id.account_menu_select_ios_link_other_device_btn) {
					// Only the iOS choice contacts the server, and it passes the activity so the
					// progress dialog and UI-thread posting have a host.
					createMigrationCode(dialog, activity);
				}
			}
		});	
		
		return selectPlatformView;
	}

	@Override
	public void onBackPressed(NXPAccountMenuDialog dialog) {
		onBackButtonPressed(dialog);
	}

	@Override
	public void setCloseButtonClickListener(OnClickListener listener) {
		selectPlatformView.setCloseButtonClickListener(listener);
	}
}
