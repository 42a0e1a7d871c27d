package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.callalin.core.util.NXActivityUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXDialog;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * 로딩 다이얼로그 구현 클래스
 * 로딩 표시 다이얼로그
 */
public class NPLoadingDialog extends NXDialog {

    /**
     * Set before the UI-thread post in show(), so isShowing() reports true at once and until
     * dismiss() or a finishing activity clears it, not when the window actually appears.
     */
    private boolean isShow = false;          // 다이얼로그 표시 상태
    private boolean isCancelable = false;    // 취소 가능 상태

    /**
     * 생성자
     * 
     * @param ownerActivity 다이얼로그를 표시할 액티비티
     */
    public NPLoadingDialog(Activity ownerActivity) {
        super(ownerActivity, NPDialogBase.getToyDefaultTheme(ownerActivity));
        setOwnerActivity(ownerActivity);
    }

    /**
     * 생성자 (테마 지정)
     * 
     * @param ownerActivity 다이얼로그를 표시할 액티비티
     * @param style 다이얼로그 테마
     */
    public NPLoadingDialog(Activity ownerActivity, int style) {
        super(ownerActivity, style);
        setOwnerActivity(ownerActivity);
    }

    /**
     * 다이얼로그 생성 초기화
     * 레이아웃 설정 및 바깥 터치로 닫히지 않도록 설정
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);  // 화면 터치 시 다이얼로그가 닫히지 않도록 설정
        setContentView(R.layout.nx_progressbar_big_style);  // 로딩 바 레이아웃 설정
        setGravity(Gravity.CENTER);  // 화면 중앙에 위치
    }

    /**
     * 다이얼로그 표시 메소드 오버라이드
     * 액티비티 상태를 확인하고 UI 스레드에서 다이얼로그 표시
     */
    @Override
    public void show() {
        // Marked shown before the post, so a dismiss() called before the posted show runs still
        // sees and clears the state.
        isShow = true;
        
        // UI 스레드에서 다이얼로그 표시
        NXActivityUtil.runOnUiThread(() -> {
            var activity = getOwnerActivity();
            // Re-checked on the UI thread because the activity may start finishing between the
            // call and the posted run; showing then would attach a window to a dying activity.
            if (activity.isFinishing()) {
                isShow = false;
                return;
            }
            // Reaches NXDialog's show directly; calling show() here would post again and loop.
            super.show();
        });
    }

    /**
     * 다이얼로그 닫기 메소드 오버라이드
     * 액티비티 상태를 확인하고 UI 스레드에서 다이얼로그 닫기
     */
    @Override
    public void dismiss() {
        isShow = false;
        var activity = getOwnerActivity();
        // A finishing activity skips the window dismiss, but isShow is already false, so
        // isShowing() reports hidden either way.
        if (activity.isFinishing()) {
            return;
        }
        NXActivityUtil.runOnUiThread(() -> super.dismiss());
    }

    /**
     * 다이얼로그 표시 상태 확인 메소드
     * 
     * @return 다이얼로그 표시 여부
     */
    @Override
    public boolean isShowing() {
        // Returns the tracked flag rather than the window state.
        return isShow;
    }

    /**
     * 다이얼로그 중력 설정 메소드
     * 다이얼로그가 표시될 화면 위치 설정
     * 
     * @param gravity 중력 상수 (Gravity.CENTER 등)
     */
    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * 취소 가능 상태 설정 메소드
     * 백 버튼으로 다이얼로그 취소 가능 여부 설정
     * 
     * @param cancelable 취소 가능 여부
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Kept locally because onBackPressed consults this flag; the default is false, so back is
        // ignored until setCancelable(true) is called.
        this.isCancelable = cancelable;
    }

    /**
     * 백 버튼 처리 메소드 오버라이드
     * 다이얼로그가 취소 가능할 때만 백 버튼 동작 허용
     */
    @Override
    public void onBackPressed() {
        if (isCancelable) {
            super.onBackPressed();
        }
    }
}
