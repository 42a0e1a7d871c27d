/*
 * Callback with a single onResult method taking an NXPToyIDFVResult.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyIDFVResult;

public interface NXPToyIDFVListener {
	void onResult(NXPToyIDFVResult result);
}
