/*
 * Relays two events to native code through one native pointer. onClick passes the meta string
 * unchanged, while onClose serializes its result to JSON and falls back to "{}" when conversion
 * throws. On finalization the pointer goes to native Finalize unless it was already zeroed.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;

public class NXPTodayListenerJNISupport implements NPTodayListener {

    private long nativePtr;

    private boolean isNeedFree = false;
    public void setIsNeedFree(boolean bNeedFree) {
        isNeedFree = bNeedFree;
    }

    public NXPTodayListenerJNISupport(long nativePtr) {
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
    public void onClick(String meta) {
        // not subscribed
        if (nativePtr == 0) {
            return;
        }

        // Unlike onClose, a null meta is not filtered out and goes straight to native code.
        OnClick(nativePtr, meta);
        // it is called once
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    @Override
    public void onClose(NXToyCloseResult closeResult) {
        if (closeResult == null) {
            return;
        }

        // not subscribed
        if (nativePtr == 0) {
            return;
        }

        String json;
        try {
            json = NXJsonUtil.toJsonString(closeResult);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + closeResult);
            e.printStackTrace();
            json = "{}";
        }

        OnClose(nativePtr, json);
        // it is called once
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long nativePtr);

    public static native void OnClick(long nativePtr, String meta);
    public static native void OnClose(long nativePtr, String closeResultJson);
}
