/*
 * Delivers a purchasable-item check result to native code as a JSON string through OnResult, using
 * a stored pointer that the finalizer passes to Finalize while it is still nonzero. The class has
 * no public modifier, so only code in this package can create it. One-shot mode
 * (setIsNeedFree(true)) zeroes the pointer after the first delivery.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener;

class NXPBillingCheckPurchasableItemListenerJNISupport implements NXPBillingCheckPurchasableItemListener {

    private long nativePtr;
    private boolean isNeedFree = false;

    public NXPBillingCheckPurchasableItemListenerJNISupport(long ptr) {
        this.nativePtr = ptr;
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
    public static native void OnResult(long ptr, String result);

    @Override
    public void onResult(NXToyBillingCheckPurchasableItemResult nxToyBillingCheckPurchasableItemResult) {
        // A null result returns before the pointer check, so nothing reaches native code and the
        // pointer is kept.
        if ( nxToyBillingCheckPurchasableItemResult == null ) { return; }
        if(nativePtr == 0L) { return; }
        // When serialization throws, the exception is logged and the call still goes ahead with
        // this empty object.
        String resultJson = "{}";
        try {
            resultJson = NXJsonUtil.toJsonString(nxToyBillingCheckPurchasableItemResult);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + nxToyBillingCheckPurchasableItemResult);
            e.printStackTrace();
        }
        OnResult(nativePtr, resultJson);
        if(isNeedFree)
            nativePtr = 0L;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

}
