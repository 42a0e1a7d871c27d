package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of a job the game asked for.
 */
public interface NPListener {
    /**
     * Success and failure both arrive here; the result's errorCode tells them apart.
     */
    void onResult(NXToyResult result);
}
