package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;

/**
 * Receives a Kakao friends (or invitable friends) result.
 */
public interface NXPKakaoFriendsListener {
	/**
	 * Used for both friends and invitable friends, so keep the request context.
	 */
	void onResult(NXPKakaoFriendsResult result);
}
