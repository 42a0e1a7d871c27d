/*
 * Delivers push tokens from Java to native code. The bridge passes each token and the native
 * pointer it was built with to the static native OnResult, and hands that pointer to native
 * Finalize when the object is finalized.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.listener.NXPPushTokenListener;

public class NXPPushTokenListenerJNISupport implements NXPPushTokenListener {

    /**
     * Zero means detached. Once it is zeroed, onResult returns early and finalize skips the native
     * Finalize call.
     */
    private long nativePtr;

    private boolean isNeedFree = false;
    public void setIsNeedFree(boolean bNeedFree) {
        isNeedFree = bNeedFree;
    }

    public NXPPushTokenListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (0 != nativePtr) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onResult(String pushToken) {
        // not subscribed
        if (nativePtr == 0) {
            return;
        }

        OnResult(nativePtr, pushToken);
        // it is called once
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long nativePtr);

    public static native void OnResult(long nativePtr, String pushToken);
}
