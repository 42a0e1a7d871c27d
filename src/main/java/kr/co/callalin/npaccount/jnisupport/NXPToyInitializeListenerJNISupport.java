/*
 * Hands the initial-info result to native code as JSON. The native pointer given at construction
 * is the only link to native code: onResult checks it before converting, and finalize releases it
 * through native Finalize if it is still nonzero.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;

public class NXPToyInitializeListenerJNISupport implements NXPToyInitializeListener {

    private long nativePtr;

    private boolean isNeedFree = false;
    public void setIsNeedFree(boolean bNeedFree) {
        isNeedFree = bNeedFree;
    }

    public NXPToyInitializeListenerJNISupport(long nativePtr) {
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
    public void onResult(NXPToyInitialInfoResult initialInfoResult) {
        // A null result returns before the pointer check, so nothing reaches native code and
        // isNeedFree cannot zero the pointer.
        if (initialInfoResult == null) {
            return;
        }

        // not subscribed
        if (nativePtr == 0) {
            return;
        }

        String json;
        try {
            json = NXJsonUtil.toJsonString(initialInfoResult);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + initialInfoResult);
            e.printStackTrace();
            json = "{}";
        }

        // Native code receives "{}" when serialization fails, and a one-shot bridge is detached
        // right after this call.
        OnResult(nativePtr, json);
        // it is called once
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long nativePtr);

    public static native void OnResult(long nativePtr, String initialInfoResultJson);
}
