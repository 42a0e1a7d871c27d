/*
 * Embeds the community site and routes its links. A URL with no host, or with the host
 * "community", gets the base class handling. A first path segment of "sdk" returns false. A first
 * segment equal to the community alias is handled inside the dialog through the link handler, and
 * every other URL goes to handler.openBrowser. It also sets a localized file-chooser permission
 * title, reuses one WebView instance and turns off multiple-window support.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.web.NXPWebView;

public class NXPCommunityWebView extends NXPWebView {
    private NXToyGetCommunityResult communityInfo;
    private NXPAndroidWebView webView;
    private NXPCommunityLinkHandler handler;

    public NXPCommunityWebView(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the community info and the handler; handleUrl needs both once a
     * handler is present.
     */
    public NXPCommunityWebView(@NonNull Context context, NXToyGetCommunityResult communityInfo, NXPCommunityLinkHandler handler) {
        super(context);

        this.communityInfo = communityInfo;
        this.handler = handler;
    }

    public NXPCommunityWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    protected WebChromeClient createWebChromeClient() {
        NXWebChromeClient client = new NXWebChromeClient(getActivity(), this);
        client.setFileChooserPermissionTitle(NXToyLocaleManager.getInstance(getContext().getApplicationContext()).getString(R.string.npres_community_runtime_permission_title));
        return client;
    }

    /**
     * Creates the inner view once and returns the cached instance on every later call.
     */
    @NonNull
    @Override
    protected WebView createWebView(@NonNull Context context) {
        if(webView == null) {
            webView = new NXPAndroidWebView(context);
        }
        return webView;
    }

    /**
     * Without a handler, every URL falls through to the base class handling.
     */
    @Override
    public boolean handleUrl(String url, BrowserAction browserAction) {
        if(handler == null)
            return super.handleUrl(url, browserAction);

        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        String host = uri.getHost();
        if(NXStringUtil.isNull(host) ||
                "community".equals(host)) {
            return super.handleUrl(url, browserAction);
        }

        String alias = segments != null && segments.size() > 0 ? segments.get(0) : "";
        if("sdk".equalsIgnoreCase(alias)) {
            return false;
        }

        // Example: with alias "myalias", the path /myalias/post?q=a b gives the target "post" and
        // the map {q: "a+b"}, because the decoded value is URL-encoded again; then
        // handlePage("post", map) runs.
        if(communityInfo.alias.equals(alias)) {
            String target = segments.size() >= 2 ? segments.get(1) : null;
            HashMap<String, Object> queryParamMap = new HashMap<>();
            for (String key : uri.getQueryParameterNames()) {
                String encodedValue = null;
                try {
                    encodedValue = URLEncoder.encode(uri.getQueryParameter(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the key is still stored, with a null value.
                    e.printStackTrace();
                }
                queryParamMap.put(key, encodedValue);
            }

            // A missing target or "main" switches to the HOME tab instead of opening a page.
            if(NXStringUtil.isNull(target) || target.equals("main")) {
                handler.changeTab(NXPCommunityDialog.NXPCommunityTab.HOME);
            } else {
                handler.handlePage(target, queryParamMap);
            }

            return true;
        }

        handler.openBrowser(uri);

        return true;
    }

    /**
     * Base settings are applied first, then multiple-window support is turned off for the view.
     */
    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);
        webView.getSettings().setSupportMultipleWindows(false);
    }

    static class NXPAndroidWebView extends WebView {
        public NXPAndroidWebView(Context context) {
            super(context);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection connection = super.onCreateInputConnection(outAttrs);

            return connection;
        }

    }
}
