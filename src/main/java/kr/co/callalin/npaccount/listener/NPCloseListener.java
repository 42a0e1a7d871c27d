package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * Told when a screen the game opened closes.
 */
public interface NPCloseListener {
    /**
     * Called once the screen has closed; the result carries how it closed.
     */
    void onClose(NXToyCloseResult result);
}
