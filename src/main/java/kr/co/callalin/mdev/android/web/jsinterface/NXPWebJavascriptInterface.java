package kr.co.callalin.mdev.android.web.jsinterface;

import androidx.annotation.NonNull;

/**
 * @Brief WebView에서 Android 네이티브 함수를 사용할 수 있도록 하는 인터페이스
 */
public interface NXPWebJavascriptInterface {
    /**
     * Must be non-null; it is the name the object is exposed under to page scripts.
     */
    @NonNull
    String getName();
}
