/*
 * Forwards a device notification status code to native code through OnResult with a stored
 * pointer. The finalizer passes the pointer to Finalize if it is still nonzero.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.jnisupport.listener.NXPDeviceNotificationStatusListenerForEngine;

public class NXPDeviceNotificationStatusListenerJNISupport implements NXPDeviceNotificationStatusListenerForEngine {

    private long nativePtr;
    private boolean isNeedFree = false;

    public NXPDeviceNotificationStatusListenerJNISupport(long ptr) { nativePtr = ptr; }

    @Override
    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0L)
                Finalize(nativePtr);
        } finally {
            super.finalize();
        }
    }

    public static native void Finalize(long ptr);
    public static native void OnResult(long ptr, int result);

    @Override
    public void onResult(int statusCode) {
        // A zeroed pointer, whether never set or cleared by one-shot mode after an earlier result,
        // turns later results into no-ops.
        if(nativePtr == 0L) { return; }

        OnResult(nativePtr, statusCode);

        if(isNeedFree)
            nativePtr = 0L;
    }

    public void setIsNeedFree(boolean isNeedFree) { this.isNeedFree = isNeedFree; }
}
