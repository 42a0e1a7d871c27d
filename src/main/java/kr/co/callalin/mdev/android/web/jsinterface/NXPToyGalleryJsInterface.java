/*
 * Exposes a JavaScript bridge object, named by getName, that lets page script open an image picker
 * and reports the picked result to a native listener along with the caller's tag. The Activity is
 * held weakly, so a call that arrives after it is gone or finishing does nothing.
 */
package kr.co.callalin.mdev.android.web.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.web.NXPFileChooser;
import kr.co.callalin.mdev.android.web.NXPFileChooserListener;

/**
 * @Brief 갤러리 열기
 */
public class NXPToyGalleryJsInterface implements NXPWebJavascriptInterface {
    private static final String NAME = "toyGalleryJS";

    /**
     * Held weakly so the bridge does not keep the Activity alive; callGallery re-reads it on every
     * call.
     */
    private WeakReference<Activity> weakActivity;
    private String requestPermissionTitle;
    private NXPToyGalleryJsListener listener;

    public NXPToyGalleryJsInterface(@NonNull Activity activity, @Nullable String requestPermissionTitle, NXPToyGalleryJsListener listener) {
        this.weakActivity = new WeakReference<>(activity);
        this.requestPermissionTitle = requestPermissionTitle;
        this.listener = listener;
    }

    @JavascriptInterface
    public void callGallery() {
        // The no-argument form passes a null tag, so the listener then receives null as the tag.
        callGallery(null);
    }

    /**
     * 갤러리 호출
     */
    @JavascriptInterface
    public void callGallery(final String tag) {
        Activity activity = weakActivity.get();
        if (activity != null && !activity.isFinishing()) {
            NXPFileChooser.show(activity, requestPermissionTitle, "image/*", new NXPFileChooserListener() {
                @Override
                public void onReceiveResult(String mimeType) {
                    if (listener != null) {
                        listener.onResult(mimeType, tag);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 갤러리 호출 결과 리스너
     */
    public interface NXPToyGalleryJsListener {
        void onResult(String mimeType, String tag);
    }
}
