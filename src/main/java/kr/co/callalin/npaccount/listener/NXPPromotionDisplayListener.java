package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.promotion.result.NXPToyDisplayPromotionResult;

/**
 * Receives the result of displaying a promotion.
 */
public interface NXPPromotionDisplayListener {
	/**
	 * Called with the display outcome; success is not guaranteed, check the code.
	 */
	void onResult(NXPToyDisplayPromotionResult result);
}
