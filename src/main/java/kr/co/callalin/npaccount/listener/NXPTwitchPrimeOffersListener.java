package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

/**
 * Receives the Twitch Prime offers result.
 */
public interface NXPTwitchPrimeOffersListener {
	/**
	 * The offers arrive inside a result; check its code before reading them.
	 */
	void onResult(NXPToyTwitchPrimeOffersResult result);
}
