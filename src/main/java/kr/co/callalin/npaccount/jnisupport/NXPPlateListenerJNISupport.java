/*
 * Passes plate action results to native code as JSON through OnActionPerformed, together with a
 * result type fixed at construction. A stored pointer gates each call and is passed to Finalize by
 * the finalizer while it is nonzero. One-shot mode (setIsNeedFree(true)) zeroes the pointer after
 * the first delivery, so later results are ignored.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPPlateListener;

public class NXPPlateListenerJNISupport implements NPPlateListener {
    private long nativePtr;
    private boolean isNeedFree = false;
    private int resultType;

    public static native void OnActionPerformed(long ptr, int resultType, String result);
    public static native void Finalize(long ptr);

    public NXPPlateListenerJNISupport(long ptr, int resultType) {
        nativePtr = ptr;
        this.resultType = resultType;
    }

    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0L)
                Finalize(nativePtr);
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onActionPerformedResult(NXToyResult result) {
        // A null result returns before the pointer check, so it reaches no native code and leaves
        // the pointer intact.
        if ( result == null ) { return; }

        if(nativePtr == 0L) { return; }

        // If serialization throws, the call still goes ahead with this empty object and the same
        // result type.
        String resultString = "{}";

        try {
            resultString = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnActionPerformed(nativePtr, resultType, resultString);
        if(isNeedFree)
            nativePtr = 0L;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }
}
