/*
 * Callback with a single onResult method taking an NXPGetVisibleEvePlacementsResult object.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;

public interface NXPGetVisibleEvePlacementsListener {
	void onResult(NXPGetVisibleEvePlacementsResult result);
}
