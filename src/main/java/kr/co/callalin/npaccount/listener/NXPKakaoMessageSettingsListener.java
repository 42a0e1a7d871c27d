package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;

/**
 * Receives the Kakao message settings result.
 */
public interface NXPKakaoMessageSettingsListener {
	/**
	 * The settings arrive inside a result; check its code before reading them.
	 */
	void onResult(NXPKakaoMessageSettingsResult result);
}
