package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;

import androidx.annotation.NonNull;

import kr.co.callalin.android.sns.NPAuthListener;

public interface NXPNexonComEventDelegate {
    void onSearchID(Activity activity);

    void onSearchPassword(Activity activity);

    /**
     * Nexon.com Sign Up
     * @param listener
     *      결과를 전달받을 리스너 (NXID를 전달함)
     */
    void onSignUpNXCom(Activity activity, @NonNull NPAuthListener listener);

    /**
     * Simple Sign Up
     * @param activity      회원가입 페이지를 표시할 부모 액티비티
     * @param listener      회원가입 결과를 전달받을 리스너
     */
    void onSimpleSignUp(Activity activity, @NonNull NPAuthListener listener);
}
