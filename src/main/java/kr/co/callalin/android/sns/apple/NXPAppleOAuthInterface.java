package kr.co.callalin.android.sns.apple;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Contract for an Apple sign-in backend; the getters read whatever a successful sign-in stored.
 */
public interface NXPAppleOAuthInterface {
    void signIn(@NonNull Activity context, @Nullable SignInCallback signInCallback);
    void signOut();
    // 현재 연결된 정보를 조회합니다.
    @Nullable
    String getEmail();
    // 현재 연결된 정보를 조회합니다.
    @Nullable
    String getUserId();
    // 현재 연결된 정보를 조회합니다.
    @Nullable
    String getAccessToken();
    // 현재 인증을 받은 상태인지 여부를 반환합니다.
    boolean isConnected();
}
