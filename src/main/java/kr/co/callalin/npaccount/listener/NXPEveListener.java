package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.eve.result.NXPEveResult;

/**
 * Receives what happened in an Eve dialog (closed, link clicked, error).
 */
public interface NXPEveListener {
	/**
	 * A single callback covers every outcome, so inspect the result's kind.
	 */
	void onResult(NXPEveResult result);
}
