/*
 * Passes NXPWebListener callbacks to native code. Each NXPToyWebResult becomes JSON text and goes
 * to the native OnResult together with the stored handle. A non-zero handle is released through
 * the native Finalize when the object is finalized.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

public class NXPWebListenerJNISupport implements NXPWebListener {

    /**
     * Zero means no native target, and both onResult and finalize then skip their native calls.
     */
    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NXPWebListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public static native void OnResult(long nativePtr, String resultString);
    public static native void Finalize(long nativePtr);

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

    @Override
    public void onResult(NXPToyWebResult result) {
        if (result == null) return;

        if(nativePtr == 0) return;

        // Stays an empty JSON object if serialization throws, so native code still receives
        // parsable text.
        String resultString = "{}";
        try {
            resultString = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        OnResult(nativePtr, resultString);

        // With isNeedFree set, the first delivered result clears the handle, so later results and
        // finalize make no native calls.
        if(isNeedFree) {
            nativePtr = 0;
        }

    }
    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }
}
