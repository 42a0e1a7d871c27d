/*
 * Callback with a single onResult method taking an NXToyCreateMGTokenResult.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;

public interface NXPToyCreateMGTokenListener {
	void onResult(NXToyCreateMGTokenResult result);
}
