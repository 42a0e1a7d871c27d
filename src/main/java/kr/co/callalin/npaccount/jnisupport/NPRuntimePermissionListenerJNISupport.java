package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;

/**
 * Receives a runtime permission result for the engine bridge.
 */
public interface NPRuntimePermissionListenerJNISupport {
    /**
     * The engine side gets the extended permission result through this single callback.
     */
    void onResult(NXToyRuntimePermissionResultExt runtimePermissionResult);
}
