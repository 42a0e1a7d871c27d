package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives what happens to the ending (closing) banner: a click that hands its landing info to
 * the game, the banner closing, the exit button, or a failure.
 */
public interface NPEndingBannerListener {
	/**
	 * The activity comes with landInfo so the game can act on the click from it.
	 */
	void onBannerClick(Activity activity, String landInfo);

	void onDismissBanner();

	/**
	 * Called when the user picks exit; the game handles leaving the app.
	 */
	void onExit(Activity activity);

	void onFailed(NXToyResult result);
}
