/*
 * Forwards a runtime-permission result to native code as a JSON string, tagged with the native
 * pointer supplied at construction. A null result or a zero pointer is dropped before any
 * conversion. When isNeedFree is set, the pointer is zeroed after the first delivery, so later
 * results and finalization no longer reach native code.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;

public class NXPRuntimePermissionListenerJNISupport implements NPRuntimePermissionListenerJNISupport {

    private long nativePtr;

    private boolean isNeedFree = false;
    public void setIsNeedFree(boolean bNeedFree) {
        isNeedFree = bNeedFree;
    }

    public NXPRuntimePermissionListenerJNISupport(long nativePtr) {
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
    public void onResult(NXToyRuntimePermissionResultExt runtimePermissionResult) {
        if (runtimePermissionResult == null) {
            return;
        }

        // not subscribed
        if (nativePtr == 0) {
            return;
        }

        String json;
        try {
            // If serialization throws, the failure is logged and native still receives "{}", so
            // the callback fires whenever both guards above pass.
            json = NXJsonUtil.toJsonString(runtimePermissionResult);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + runtimePermissionResult);
            e.printStackTrace();
            json = "{}";
        }

        OnResult(nativePtr, json);
        // it is called once
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long nativePtr);

    public static native void OnResult(long nativePtr, String resultJson);
}
