/*
 * Hosts a web page notice in a WebView with a close button, and lets the owning screen resize the
 * container for orientation and decide which navigations the page may perform. initView finds the
 * views and installs BatchNoticeViewClient, whose two callbacks both pass to the handler set
 * through setHandler. loadUrl remembers the last requested address and the close button blanks the
 * page, so refreshWebView can use the remembered address to bring the content back after a close.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDisplayUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

public class NXPBatchNoticeView extends NXPConstraintLayout {
    private WebView webView;
    private Button btnClose;

    /**
     * Decides, for every navigation the page attempts, whether the WebView should skip loading it;
     * both client callbacks return its answer unchanged.
     */
    private OverrideUrlLoadingHandler handler;

    public interface OverrideUrlLoadingHandler {
        boolean overrideUrlLoading(WebView view, String url);
    }

    /**
     * Routes the newer request-based callback and the older string-based one to the same handler,
     * so navigation is intercepted whichever callback the platform level calls.
     */
    class BatchNoticeViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handler.overrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handler.overrideUrlLoading(view, url);
        }
    }

    private ConstraintLayout rootView;

    public NXPBatchNoticeView(Context context) {
        super(context);
    }

    public NXPBatchNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBatchNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        rootView = findViewById(R.id.rootView);
        webView = findViewById(R.id.webView);
        btnClose = findViewById(R.id.btnClose);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and windows opened by script are enabled for the notice page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new BatchNoticeViewClient());
    }

    private Uri cachedUri = null;

    public void loadUrl(@NonNull Uri url) {
        ToyLog.dd(getClass().getSimpleName() + " : WebView loadUrl");

        // Kept so refreshWebView can load this address again after the close button has replaced
        // the page with about:blank.
        this.cachedUri = url;
        webView.loadUrl(url.toString());
    }

    public void refreshWebView() {
        ToyLog.dd(getClass().getSimpleName() + " : WebView refresh");

        // After a close the WebView shows about:blank, and a plain reload would only reload the
        // blank page; in that case the cached address is loaded again, otherwise the current page
        // is reloaded.
        if(cachedUri != null && "about:blank".equals(webView.getUrl())) {
            webView.loadUrl(cachedUri.toString());
        } else {
            webView.reload();
        }
    }

    public void setHandler(OverrideUrlLoadingHandler handler) {
        this.handler = handler;
    }

    public void setOnCloseListener(View.OnClickListener closeListener) {
        // btnClose is assigned in initView, so this depends on initView having already run.
        btnClose.setOnClickListener(v -> {

            // Clear the page by loading about:blank.
            if(webView != null) {
                // Blanking the page first means a later refreshWebView sees about:blank and
                // reloads the cached address.
                webView.loadUrl("about:blank");
            }

            if (closeListener != null) {
                closeListener.onClick(v);
            }
        });
    }

    /**
     * The layout is updated according to the given orientation.
     * @param orientation {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE} or {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     */
    public void updateLayoutParams(int orientation) {
        ToyLog.dd(getClass().getSimpleName() + " : updateLayoutParams(orientation: " + orientation + ")");

        // Dimension Ratio for Portrait.
        final String portraitDimensionRatio = "324 : 553";

        // Dimension Ratio for Landscape.
        final String landscapeDimensionRatio = "600 : 320";

        // Any value other than ORIENTATION_LANDSCAPE, including undefined, takes the portrait
        // settings; landscape gives a 600:320 box with 80dp side margins, portrait a 324:553 box
        // with 18dp margins.
        final String dimensionRatio = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeDimensionRatio : portraitDimensionRatio;
        final int marginSize = (int) NXDisplayUtil.dpToPx(getContext(), (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 80.0f : 18.0f);

        // The cast relies on rootView sitting inside a ConstraintLayout; the params are edited in
        // place and then reassigned so the next layout pass applies them.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rootView.getLayoutParams();

        layoutParams.dimensionRatio = dimensionRatio;
        layoutParams.rightMargin = marginSize;
        layoutParams.leftMargin = marginSize;

        rootView.setLayoutParams(layoutParams);
    }
}
