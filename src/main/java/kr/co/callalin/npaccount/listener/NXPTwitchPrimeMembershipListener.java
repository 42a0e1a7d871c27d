package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

/**
 * Receives the Twitch Prime membership result.
 */
public interface NXPTwitchPrimeMembershipListener {
	/**
	 * The membership state arrives inside a result; check its code before reading it.
	 */
	void onResult(NXPToyTwitchPrimeMembershipResult result);
}
