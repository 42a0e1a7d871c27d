package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;

/**
 * Receives the Kakao connection status result.
 */
public interface NXPKakaoConnectionStatusListener {
	/**
	 * The status arrives inside a result; check its code before reading it.
	 */
	void onResult(NXPKakaoConnectionStatusResult result);
}
