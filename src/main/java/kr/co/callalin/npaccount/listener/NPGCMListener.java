package kr.co.callalin.npaccount.listener;

/**
 * Receives the result of setting up push (Play services availability, token): a result code.
 */
public interface NPGCMListener {
    /**
     * Only a code arrives here, with no token or error text.
     */
    void onResult(int result);
}
