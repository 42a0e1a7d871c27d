/*
 * Bridges close results to native code through a stored native pointer: onClose serializes the
 * result to JSON and passes it with the pointer to OnClose. The finalizer hands a pointer that is
 * still nonzero to Finalize. With setIsNeedFree(true) the pointer is zeroed after the first
 * delivery, so later calls do nothing and the finalizer skips Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;

public class NPCloseListenerJNISupport implements NPCloseListener {
    private long nativePtr;
    private boolean isNeedFree = false;
    public NPCloseListenerJNISupport(long ptr) { nativePtr = ptr; }
    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0L)
                Finalize(nativePtr);
        } finally {
            super.finalize();
        }
    }

    public static native void Finalize(long ptr);
    public static native void OnClose(long ptr, String result);

    @Override
    public void onClose(NXToyCloseResult result) {
        // A null result is dropped before the pointer check, so it neither reaches native code nor
        // uses up one-shot mode.
        if ( result == null ) { return; }
        if(nativePtr == 0L) { return; }
        // If serialization throws, native code still receives the empty object "{}".
        String resultString = "{}";
        try {
            resultString = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        OnClose(nativePtr, resultString);
        if(isNeedFree)
            nativePtr = 0L;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }
}
