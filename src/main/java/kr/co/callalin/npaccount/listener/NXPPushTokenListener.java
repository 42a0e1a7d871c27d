package kr.co.callalin.npaccount.listener;

/**
 * Receives the device's push token (empty when there is none).
 */
public interface NXPPushTokenListener {
    /**
     * Check for an empty string before use; a missing token is not null.
     */
    void onResult(String pushToken);
}
