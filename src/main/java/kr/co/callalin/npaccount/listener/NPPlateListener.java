package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives each action performed on the settings plate (an item result, or the plate closing).
 */
public interface NPPlateListener {
	/**
	 * Can fire many times while the plate is open, once per action.
	 */
	void onActionPerformedResult(NXToyResult result);
}
