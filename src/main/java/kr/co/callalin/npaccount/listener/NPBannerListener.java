package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives what happens to a full banner: a click that hands its landing info to the game, the
 * banner closing, or a failure to show it.
 */
public interface NPBannerListener {
	/**
	 * The activity comes along with landInfo so the game can act from it.
	 */
	void onBannerClick(Activity activity, String landInfo);

	void onDismissBanner();

	/**
	 * Called when the banner can't be shown.
	 */
	void onFailed(NXToyResult result);
}
