/*
 * Forwards a Twitch Prime offers result to native OnResult as a JSON string, tagged with the
 * native pointer stored at construction. Finalize hands a pointer that is still nonzero to native
 * Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;

public class NXPTwitchPrimeOffersListenerJNISupport implements NXPTwitchPrimeOffersListener {
    private long nativePtr;

    private boolean isNeedFree = false;
    public void setIsNeedFree(boolean bNeedFree) {
        isNeedFree = bNeedFree;
    }

    public NXPTwitchPrimeOffersListenerJNISupport(long nativePtr) {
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
    public void onResult(NXPToyTwitchPrimeOffersResult result) {
        // A null result and a detached bridge (pointer 0) both return before serialization, so
        // native code is never called with a null result or a zero pointer.
        if (result == null) {
            return;
        }

        // not subscribed
        if (nativePtr == 0) {
            return;
        }

        String json;
        try {
            json = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
            // The fallback keeps the callback firing: native code receives "{}" rather than no
            // call at all.
            json = "{}";
        }

        OnResult(nativePtr, json);
        // it is called once
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long nativePtr);

    public static native void OnResult(long nativePtr, String json);
}
