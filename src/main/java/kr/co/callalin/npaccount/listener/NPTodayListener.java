package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * Told of the show-today screen: a tap on its content with the content's meta, and its close.
 */
public interface NPTodayListener {
    /**
     * meta is handed over as given for the game to interpret.
     */
    void onClick(String meta);

    void onClose(NXToyCloseResult closeResult);
}
