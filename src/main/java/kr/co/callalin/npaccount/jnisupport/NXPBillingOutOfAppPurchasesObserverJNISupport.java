/*
 * Notifies native code that purchases were updated through OnPurchasesUpdated with a stored
 * pointer. There is no one-shot mode: this class never zeroes the pointer, so every update is
 * forwarded and the finalizer calls Finalize on any nonzero pointer.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver;

class NXPBillingOutOfAppPurchasesObserverJNISupport implements NXPBillingOutOfAppPurchasesObserver {

    private long nativePtr;

    public NXPBillingOutOfAppPurchasesObserverJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0L)
                Finalize(nativePtr);
        } finally {
            super.finalize();
        }
    }

    public static native void Finalize(long ptr);
    public static native void OnPurchasesUpdated(long ptr);

    @Override
    public void onPurchasesUpdated() {
        if(nativePtr == 0L) { return; }
        OnPurchasesUpdated(nativePtr);
    }
}
