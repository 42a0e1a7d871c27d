package kr.co.callalin.toy.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * The WebViewClient events that a view hosting a web page handles itself; the page's
 * WebViewClient hands them on.
 */
public interface NXPWebViewClientInterface {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * The int-code form of onReceivedError, not the WebResourceRequest one.
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * True means the host handled the URL, so the web view does not load it.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
