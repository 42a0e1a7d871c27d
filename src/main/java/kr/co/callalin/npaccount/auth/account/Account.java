package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.auth.model.NXPAuthError;

/**
 * Deletes the account of the current session; the outcome always arrives through the callback,
 * never as a return value or exception.
 */
public interface Account {

	void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback);

	interface AccountDeletionCallback {
		/**
		 * 계정 삭제의 결과를 전달합니다.
		 *
		 * @param error	계정삭제 실패 시 에러 정보를 포함하고 있으며,
		 *              null 이면 계정 삭제 성공
		 */
		void onResult(@Nullable NXPAuthError error);
	}
}
