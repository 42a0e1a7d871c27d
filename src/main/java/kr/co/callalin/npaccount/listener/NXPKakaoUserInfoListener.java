package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;

/**
 * Receives the Kakao user info result.
 */
public interface NXPKakaoUserInfoListener {
	/**
	 * The user info arrives inside a result; check its code before reading it.
	 */
	void onResult(NXPKakaoUserInfoResult result);
}
