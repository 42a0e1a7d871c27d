/*
 * Passes each scheme action, with its scheme and data strings, to native code through a stored
 * handle, and on finalization calls the native Finalize for a non-zero handle.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

public class NXPWebSchemeActionListenerJNISupport implements NXPWebSchemeActionListener {

    /**
     * Native handle given at construction; a zero value makes finalize skip the native Finalize
     * call.
     */
    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NXPWebSchemeActionListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public static native void ActionPerformed(long nativePtr, String scheme, String schemeData);
    public static native void Finalize(long nativePtr);

    @Override
    public void actionPerformed(String scheme, String schemeData) {
        ActionPerformed(nativePtr, scheme, schemeData);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        }
        finally {
            super.finalize();
        }

    }
}
