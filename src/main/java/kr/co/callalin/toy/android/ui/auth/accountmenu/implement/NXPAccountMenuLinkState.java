/*
 * Entry screen for linking another device. One button moves on to choosing a platform to generate
 * a code for. The other moves to entering a code received from another device. Before the
 * code-entry screen opens, the session's AgcId is checked; if NXStringUtil.isNotNull accepts it, a
 * message state is shown instead. Back goes to the initial state.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuLinkView;

/**
 * 연동하기 화면의 상태 클래스
 */
public class NXPAccountMenuLinkState implements NXPAccountMenuState {
	/**
	 * Assigned in createView, so setCloseButtonClickListener must not be called before it.
	 */
	private NXPAccountMenuLinkView linkView;

	/**
	 * 백 버튼을 눌렀을 때의 동작을 정의한 메서드입니다.
	 * @param dialog
	 */
	private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
		dialog.changeState(new NXPAccountMenuInitialState());
	}

	@Override
	public View createView(final NXPAccountMenuDialog dialog) {
		Context context = dialog.getActivity().getApplicationContext();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linkView = (NXPAccountMenuLinkView) inflater.inflate(R.layout.nxp_account_menu_link, null);
		linkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();

				if(viewId == R.id.backBtn) {
					onBackButtonPressed(dialog);
				} else if(viewId == R.id.account_menu_select_link_other_device_code_btn) {
					// Generating a code starts with choosing the target platform rather than
					// creating a code directly.
					dialog.changeState(new NXPAccountMenuSelectPlatformState());
				} else if(viewId == R.id.account_menu_select_receive_code_link_other_device_btn) {
					// 이미 연동된 경우 안내 메시지를 보여주고, 아니면 코드 입력 화면으로 이동
					if (NXStringUtil.isNotNull(NXToySessionManager.getInstance().getSession().getAgcId())) {
						NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
						// RETURN_LINK_STATE makes back on the message screen create a new link
						// state, which brings the user back to this screen.
						dialog.changeState(new NXPAccountMenuMessageState(NXPAccountMenuMessageState.RETURN_LINK_STATE, localeManager.getString(R.string.npres_account_menu_receive_link_other_device_fail_already_add)));
					} else {
						// Each visit builds a fresh code-entry state, so no earlier code or error
						// text carries over.
						dialog.changeState(new NXPAccountMenuConfirmCodeState());
					}
				}
			}
		});	
		
		return linkView;
	}

	@Override
	public void onBackPressed(NXPAccountMenuDialog dialog) {
		onBackButtonPressed(dialog);
	}

	@Override
	public void setCloseButtonClickListener(OnClickListener listener) {
		linkView.setCloseButtonClickListener(listener);
	}
}
