/*
 * Passes banner-click URLs to native code through OnClickBanner with a stored pointer. The
 * finalizer releases a pointer that is still nonzero through Finalize. In one-shot mode
 * (setIsNeedFree(true)) the first click zeroes the pointer, after which clicks are ignored and the
 * finalizer does nothing.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.listener.NPBannerClickListener;

public class NXPBannerClickListenerJNISupport implements NPBannerClickListener
{
    private long nativePtr;
    private boolean isNeedFree = false;
    public NXPBannerClickListenerJNISupport(long ptr) { nativePtr = ptr; }
    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0L)
                Finalize(nativePtr);
        } finally {
            super.finalize();
        }
    }

    public static native void Finalize(long ptr);
    public static native void OnClickBanner(long ptr, String urlStr);

    @Override
    public void onClickBanner(String urlStr) {
        if(nativePtr == 0L) { return; }
        // In one-shot mode this early return zeroes the pointer as well.
        if ( NXStringUtil.isNull(urlStr) ) {
            // When isNull reports the URL, native code receives the empty string in its place.
            OnClickBanner(nativePtr, "");
            if(isNeedFree)
                nativePtr = 0L;
            return;
        }
        OnClickBanner(nativePtr, urlStr);
        // One-shot mode zeroes the pointer after the call.
        if(isNeedFree)
            nativePtr = 0L;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }
}
