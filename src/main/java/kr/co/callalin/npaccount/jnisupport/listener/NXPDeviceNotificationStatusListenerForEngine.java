package kr.co.callalin.npaccount.jnisupport.listener;

/**
 * Receives whether the device lets the app show notifications, as a status code.
 */
public interface NXPDeviceNotificationStatusListenerForEngine {
    /**
     * The code is passed through as is; callers define what each value means.
     */
    void onResult(int statusCode);
}
