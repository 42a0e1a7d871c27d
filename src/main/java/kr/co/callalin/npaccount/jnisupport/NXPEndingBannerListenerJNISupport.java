/*
 * Relays ending-banner events to native code: clicks pass the URL, dismissals and exits pass only
 * the pointer, and failures pass the result as JSON. The finalizer passes the pointer to Finalize
 * while it is still nonzero. The Activity arguments are not forwarded.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPEndingBannerListener;

public class NXPEndingBannerListenerJNISupport  implements NPEndingBannerListener
{
    private long nativePtr;
    /**
     * The four callbacks share one pointer, so in one-shot mode whichever event arrives first
     * zeroes it; for example an exit after a dismissal is not delivered.
     */
    private boolean isNeedFree = false;
    public NXPEndingBannerListenerJNISupport(long ptr) { nativePtr = ptr; }
    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0L)
                Finalize(nativePtr);
        } finally {
            super.finalize();
        }
    }

    public static native void Finalize(long ptr);
    public static native void OnBannerClick(long ptr, String landInfo);

    public static native void OnDismissBanner(long ptr);
    public static native void OnExit(long ptr);
    public static native void OnFailed(long ptr, String resultJson);

    @Override
    public void onBannerClick(Activity activity, String urlString) {
        if(nativePtr == 0L) { return; }
        OnBannerClick(nativePtr, urlString);
        if(isNeedFree)
            nativePtr = 0L;
    }

    @Override
    public void onDismissBanner() {
        if(nativePtr == 0L) { return; }
        OnDismissBanner(nativePtr);
        if(isNeedFree)
            nativePtr = 0L;
    }

    @Override
    public void onExit(Activity activity) {
        if(nativePtr == 0L) { return; }
        OnExit(nativePtr);
        if(isNeedFree)
            nativePtr = 0L;
    }

    @Override
    public void onFailed(NXToyResult result) {
        // A null failure result is dropped before the pointer check, so it does not consume
        // one-shot mode.
        if ( result == null ) { return; }
        if(nativePtr == 0L) { return; }
        // Native code receives this empty object when serialization throws.
        String resultJson = "{}";
        try {
            resultJson = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        OnFailed(nativePtr, resultJson);
        if(isNeedFree)
            nativePtr = 0L;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }
}
