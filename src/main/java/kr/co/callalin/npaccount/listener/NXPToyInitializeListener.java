/*
 * Callback with a single onResult method taking an NXPToyInitialInfoResult.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;

public interface NXPToyInitializeListener {
	void onResult(NXPToyInitialInfoResult result);
}
