package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;

/**
 * Receives the result of creating a Kakao guild chat.
 */
public interface NXPCreateKakaoGuildChatListener {
	/**
	 * Success and failure both arrive here; check the result's code first.
	 */
	void onResult(NXPCreateKakaoGuildChatResult result);
}
