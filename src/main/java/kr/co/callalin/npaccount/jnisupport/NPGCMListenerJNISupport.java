/*
 * Forwards an integer result to native code with the stored pointer through OnResult. A zero
 * pointer makes onResult a no-op, and one-shot mode (setIsNeedFree(true)) zeroes the pointer after
 * the first call, which also keeps the finalizer from calling Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPGCMListenerJNISupport implements NPGCMListener {
    private long nativePtr;
    private boolean isNeedFree = false;
    public NPGCMListenerJNISupport(long ptr) { nativePtr = ptr; }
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
    public void onResult(int result) {
        if(nativePtr == 0L) { return; }
        OnResult(nativePtr, result);
        if(isNeedFree)
            nativePtr = 0L;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }
}
