package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;

/**
 * Receives the result of connecting (or checking the connection of) the Kakao account.
 */
public interface NXPKakaoConnectionListener {
	/**
	 * Both connecting and checking report here, through the same result type.
	 */
	void onResult(NXPKakaoConnectionResult result);
}
