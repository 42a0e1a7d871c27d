package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;

/**
 * Receives the red-dot state of the registered Eve placements.
 */
public interface NXPEveRedDotListener {
	/**
	 * One result carries the red-dot state of every registered placement together.
	 */
	void onResult(NXPEveRedDotResult result);
}
