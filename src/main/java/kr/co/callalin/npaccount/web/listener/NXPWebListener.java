package kr.co.callalin.npaccount.web.listener;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * Receives a loading event (started, finished, error) of an in-app web.
 */
public interface NXPWebListener {
    /**
     * Called for each loading event; the result says which one it was.
     */
    void onResult(NXPToyWebResult result);
}
