package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;

/**
 * Receives the result of a game meta info get or set call.
 */
public interface NXPGameMetaInfoListener {
	/**
	 * Shared by get and set calls, so it must not assume which one ran.
	 */
	void onResult(NXPGameMetaInfoResult result);
}
