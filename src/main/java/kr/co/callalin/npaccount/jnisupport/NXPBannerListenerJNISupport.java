/*
 * Relays banner events to native code: clicks and dismissals go straight to their native
 * counterparts, and failures are first serialized to JSON. All three callbacks share one native
 * pointer, which the finalizer passes to Finalize if it is still nonzero.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPBannerListener;

public class NXPBannerListenerJNISupport implements NPBannerListener {
    private long nativePtr;
    /**
     * Because all callbacks share this pointer, in one-shot mode the first event of any kind
     * zeroes it; a click followed by a dismissal delivers only the click.
     */
    private boolean isNeedFree = false;
    public NXPBannerListenerJNISupport(long ptr) { nativePtr = ptr; }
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
    public void onFailed(NXToyResult result) {
        // A null failure result is dropped before the pointer check, so it does not use up
        // one-shot mode.
        if ( result == null ) { return; }
        if(nativePtr == 0L) { return; }
        // This empty object is what native code gets if serialization throws.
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
