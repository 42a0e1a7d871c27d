package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * The custom web view the game places over its own screen (NXPCustomWebViewManager): one web
 * view filling this frame. loadUrl reports the end of the load (or its error) to the listener
 * given with it.
 */
public class NXPCustomWebView extends FrameLayout {

    public interface NXPCustomWebViewListener {
        void onError(int errorCode, String description, String failingUrl);

        void onLoadCompleted(String url);
    }

    /**
     * Null only after clear(); every method checks it, so calls after clear() do nothing or report
     * an error.
     */
    @Nullable
    private WebView webView;
    @Nullable
    private NXPCustomWebViewListener loadListener;

    public NXPCustomWebView(@NonNull Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // takeLoadListener empties the slot, so a listener hears at most one end of its
                // load; a later finish or error for the same load reaches nobody.
                NXPCustomWebViewListener listener = takeLoadListener();
                if (listener != null) {
                    listener.onLoadCompleted(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed images, scripts and other subresources are ignored; only the main page's
                // failure ends the load. A null request counts as the main page.
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                NXPCustomWebViewListener listener = takeLoadListener();
                if (listener != null) {
                    // With no request the failing URL is reported as an empty string.
                    listener.onError(error.getErrorCode(), String.valueOf(error.getDescription()), request == null ? "" : request.getUrl().toString());
                }
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Nullable
    private NXPCustomWebViewListener takeLoadListener() {
        NXPCustomWebViewListener listener = loadListener;
        loadListener = null;
        return listener;
    }

    /**
     * Loads the URL, posting postData when given; the listener hears how the load ended.
     */
    public void loadUrl(@NonNull String url, @Nullable String postData, @Nullable NXPCustomWebViewListener listener) {
        // After clear() the load is refused, and the listener gets ERROR_UNKNOWN at once, before
        // loadUrl returns.
        if (webView == null) {
            if (listener != null) {
                listener.onError(WebViewClient.ERROR_UNKNOWN, "web view cleared", url);
            }
            return;
        }
        // A new load replaces any pending listener; the one replaced never hears how its load
        // ended.
        loadListener = listener;
        if (postData != null) {
            // postData goes out as its UTF-8 bytes; for example "a=1&b=2" posts 7 bytes.
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Goes back one page; the listener (may be null) hears how that load ended.
     */
    public void goBack(@Nullable NXPCustomWebViewListener listener) {
        if (!canGoBack()) {
            return;
        }
        // As in loadUrl, this replaces any listener still waiting on an earlier load.
        loadListener = listener;
        webView.goBack();
    }

    /**
     * Stops and destroys the web view; the view is empty afterwards.
     */
    public void clear() {
        // Dropped first, so any callback fired while loading stops finds no listener.
        loadListener = null;
        if (webView != null) {
            webView.stopLoading();
            // WebView.destroy() expects the web view to be out of the view hierarchy already.
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
