/*
 * Shows a migration code that the platform-select state obtained, and always leads back to that
 * state. The code comes in through the constructor and is written into the view when createView
 * runs. setCloseButtonClickListener relies on createView having run first, because the view field
 * is only assigned there.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuGenerateCodeView;

/**
 * 연동 코드 생성 후 보여주는 화면의 상태 클래스
 */
public class NXPAccountMenuGenerateCodeState implements NXPAccountMenuState {
	/**
	 * Set once by the constructor and only displayed; this state never changes it.
	 */
	String migrationCode;
	NXPAccountMenuGenerateCodeView generateCodeView;

	/**
	 * 계정 연동에 필요한 코드를 변수로 받는 생성자
	 */
	public NXPAccountMenuGenerateCodeState(String migrationCode) {
		this.migrationCode = migrationCode;
	}

	/**
	 * 백 버튼을 눌렀을 때의 동작을 정의한 메서드입니다.
	 * @param dialog
	 */
	private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
		dialog.changeState(new NXPAccountMenuSelectPlatformState());
	}

	@Override
	public View createView(final NXPAccountMenuDialog dialog) {
		Context context = dialog.getActivity().getApplicationContext();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		generateCodeView = (NXPAccountMenuGenerateCodeView) inflater.inflate(R.layout.nxp_account_menu_generate_code, null);
		generateCodeView.setMigrationCode(migrationCode);
		generateCodeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				// Every click the view reports, from any of its buttons, leads back to the
				// platform-select state.
				onBackButtonPressed(dialog);
				
				if(viewId == R.id.backBtn) {
					dialog.changeState(new NXPAccountMenuSelectPlatformState());
				}
			}
		});
		
		return generateCodeView;
	}

	@Override
	public void onBackPressed(NXPAccountMenuDialog dialog) {
		// Back creates a fresh platform-select state, so the code shown here is not kept anywhere
		// by this state.
		onBackButtonPressed(dialog);
	}

	@Override
	public void setCloseButtonClickListener(OnClickListener listener) {
		generateCodeView.setCloseButtonClickListener(listener);
	}
}
