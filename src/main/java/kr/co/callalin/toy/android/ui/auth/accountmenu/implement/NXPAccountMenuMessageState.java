/*
 * Shows one text message with a back action whose target is fixed at construction: either the link
 * state or the platform-select state. The constructor stores the message, and createView puts it
 * into the view. createView must run before setCloseButtonClickListener, since the view field is
 * only assigned there.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuMessageView;

/**
 * 메시지 화면의 상태 클래스
 */
public class NXPAccountMenuMessageState implements NXPAccountMenuState {

	/*
	 * 돌아갈 화면을 구분하기 위한 상수
	 */
	public static final int RETURN_LINK_STATE = 0;
	/**
	 * Both failure messages of the platform-select state use this value, so back from them returns
	 * to platform selection.
	 */
	public static final int RETURN_PLATFORM_SELECT_STATE = 1;

	private String message;
	/**
	 * Compared only with the two constants. Any other value makes back do nothing, and the message
	 * stays on screen.
	 */
	private int resultDialogType;
	private NXPAccountMenuMessageView messageView;
	
	/**
	 * 메시지 내용과 돌아갈 화면 구분 값을 인자로 받는 생성자
	 * @param resultDialogType 돌아갈 화면을 구분하기 위한 값
	 * @param message 화면에 들어갈 텍스트
	 */
	public NXPAccountMenuMessageState(int resultDialogType, String message) {
		this.resultDialogType = resultDialogType;
		this.message = message;
	}
	
	/**
	 * 백 버튼을 눌렀을 때의 동작을 정의한 메서드입니다.
	 * @param dialog
	 */
	private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
		if(resultDialogType == RETURN_LINK_STATE) {
			dialog.changeState(new NXPAccountMenuLinkState());
		} else if(resultDialogType == RETURN_PLATFORM_SELECT_STATE) {
			dialog.changeState(new NXPAccountMenuSelectPlatformState());
		}
	}

	@Override
	public View createView(final NXPAccountMenuDialog dialog) {
		Context context = dialog.getActivity().getApplicationContext();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageView = (NXPAccountMenuMessageView) inflater.inflate(R.layout.nxp_account_menu_message, null);
		
		messageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if(viewId == R.id.backBtn) {
					onBackButtonPressed(dialog);
				}
			}
		});	

		// The text is passed through unchanged; the creating state has already localized it.
		messageView.setMessage(message);
		
		return messageView;
	}

	@Override
	public void onBackPressed(NXPAccountMenuDialog dialog) {
		// The keypad back key follows the same target as the on-screen back button.
		onBackButtonPressed(dialog);
	}

	@Override
	public void setCloseButtonClickListener(OnClickListener listener) {
		messageView.setCloseButtonClickListener(listener);
	}
}
