/*
 * Hosts a stack of WebViews inside one FrameLayout and routes their navigation, page and error
 * callbacks back into this view. Every WebView passes through initWebView, which configures it,
 * attaches the shared JavaScript interfaces and pushes it onto webViewQueue; the last element is
 * always the visible, current WebView. Pop-up windows are pushed by createWindow and popped by
 * closeWindow, and goBack falls through to closeWindow once a window has no history left. load
 * stores the NXPWebURLRequest whose scheme actions and link lists decide, in handleUrl, whether a
 * navigation stays in the WebView or goes to another app. Load errors are mapped to NXToyErrorCode
 * values, shown as a toast or a dialog, and reported to the listener.
 */
package kr.co.callalin.toy.android.ui.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.net.URISyntaxException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPWebView extends FrameLayout implements NXWebChromeClient.NXWebChromeClientDelegate {

    /**
     * Callback that sends the current URL out of the WebView. handleUrl calls it only for a
     * non-"http" URL when no in-app link list is set, or for a URL that matches none of the in-app
     * prefixes.
     */
    public interface BrowserAction {
        void openBrowser();
    }

    /**
     * Window stack with the current WebView at the tail. Only the tail is attached as a child,
     * apart from the progress bar; the WebViews below it stay alive here so closeWindow can
     * restore them.
     */
    private final Deque<WebView> webViewQueue;

    /**
     * Kept so that every WebView created later gets the same interfaces in initWebView, not only
     * the one current when an interface is added.
     */
    private final List<NXPWebJavascriptInterface> javascriptInterfaces;

    private NXPWebViewListener webViewListener;
    private NXPWebURLRequest request;
    private ProgressBar progressBar;
    /**
     * Cached value, refreshed only by checkCanGoBack, which runs when a page finishes and after
     * closeWindow; it can lag behind the real history between those points.
     */
    private boolean canGoBack;
    private boolean isNewWindowCreated;
    /**
     * Read once at construction; onPause and onResume only touch WebView timers when it is true.
     */
    private boolean enableWebViewTimer;


    public NXPWebView(@NonNull Context context) {
        this(context, null);
    }

    public NXPWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NXPWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);

        webViewQueue = new ArrayDeque<>();
        javascriptInterfaces = new ArrayList<>();

        progressBar = new ProgressBar(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.GONE);

        // Read before the first WebView is created, so the flag is already set when any pause or
        // resume call arrives.
        enableWebViewTimer = NXPApplicationConfigManager.getInstance().getWebViewTimerEnabled();

        WebView webView = createWebView(context);
        initWebView(webView);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The progress bar is added after the WebView so it is drawn above it, centered.
        addView(webView);
        addView(progressBar);
    }

    /**
     * The interface is also stored, so windows opened later get it from initWebView; the current
     * WebView gets it right away below.
     */
    public void addJavascriptInterface(@NonNull NXPWebJavascriptInterface webJavascriptInterface) {
        javascriptInterfaces.add(webJavascriptInterface);

        final WebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(webJavascriptInterface, webJavascriptInterface.getName());
    }

    public boolean canGoBack() {
        return canGoBack;
    }

    /**
     * Runs from initWebView, which the constructor already calls, so an override is invoked before
     * a subclass's own fields are set. getActivity() may be null here when the context wraps no
     * Activity.
     */
    @NonNull
    protected WebChromeClient createWebChromeClient() {
        return new NXWebChromeClient(getActivity(), this);
    }

    /**
     * Factory hook for each WebView, the first one during construction and each pop-up in
     * createWindow; an override also runs before subclass fields are set.
     */
    @NonNull
    protected WebView createWebView(@NonNull Context context) {
        return new WebView(context);
    }

    private void checkCanGoBack() {
        WebView currentWebView = getCurrentWebView();
        if (currentWebView == null) {
            canGoBack = false;
            return;
        }

        // Back is possible when the current WebView has history, or when a pop-up sits above the
        // base window that closeWindow can pop. Example: one window and no history gives false;
        // two windows give true even with no history.
        canGoBack = currentWebView.canGoBack() || webViewQueue.size() > 1;
    }

    @Override
    public void closeWindow() {
        // The base WebView is never popped, so the stack always keeps at least one element after
        // construction.
        if (webViewQueue.size() <= 1) { // can not remove the last WebView
            return;
        }

        try {
            WebView currentWebView = webViewQueue.removeLast();
            currentWebView.stopLoading();
            removeView(currentWebView);

            // The window below the popped one was detached by createWindow, so it has to be added
            // back as a child here.
            WebView peekWebView = webViewQueue.peekLast();
            if (peekWebView != null) {
                addView(peekWebView);
                // Re-adding the WebView put it above the progress bar; this restores the bar as
                // the top child.
                bringChildToFront(progressBar);
            }
        } catch (Exception e) {
            ToyLog.d("Exception occurred while closeWindow : " + e.toString());
            e.printStackTrace();
        }

        // Runs even when an exception was logged, so the cached flag follows whatever is left in
        // the stack.
        checkCanGoBack();
    }

    /**
     * Delegate hook for the chrome client; initWebView pushes the new WebView, so it becomes the
     * current one.
     */
    @Override
    public WebView createWindow() {
        WebView newWebView = createWebView(getContext());
        initWebView(newWebView);
        newWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Every child is detached, but the previous WebView stays in webViewQueue for closeWindow
        // to restore; the progress bar is added back last so it stays on top.
        removeAllViews();
        addView(newWebView);
        if (progressBar != null) {
            addView(progressBar);
        }
        return newWebView;
    }

    public void evaluateJavascript(@NonNull String javascript) {
        WebView currentWebView = getCurrentWebView();
        if (currentWebView == null) {
            ToyLog.d("No WebView to load");
            return;
        }

        if (NXStringUtil.isNull(javascript)) {
            return;
        }

        // evaluateJavascript exists from KitKat on; the result callback is null, so any return
        // value of the script is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            currentWebView.evaluateJavascript(javascript, null);
        } else {
            // On older releases the string is loaded as a URL, so it only runs as script when it
            // is a "javascript:" URL.
            currentWebView.loadUrl(javascript);
        }
    }

    private WebView getCurrentWebView() {
        return webViewQueue.peekLast();
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Returns null when the chain ends
     * at a base context that is not an Activity, for example an application context.
     */
    protected Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    public void goBack() {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to goBack");
            return;
        }

        // History in the current window comes first; only when it is used up is the window itself
        // closed, which is a no-op for the base window.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWindow();
        }
    }

    /**
     * Returns false, so the WebView keeps the load, when the URL starts with any in-app prefix,
     * compared case-insensitively; otherwise it hands the URL to the action and returns true.
     * Example: prefix "abc/" keeps "ABC/page" in the WebView, while "xyz/page" is sent out.
     * Callers make sure the list is non-null and non-empty.
     */
    private boolean handleInAppWebLink(String url, BrowserAction action) {
        final String urlLowercase = url.toLowerCase();
        for (String inAppWebLinkURL : request.getInAppWebLinkURLs()) {
            final String baseUrlLowercase = inAppWebLinkURL.toLowerCase();
            if (urlLowercase.startsWith(baseUrlLowercase)) {
                return false;
            }
        }
        action.openBrowser();
        return true;
    }

    /**
     * Case-insensitive prefix match against the keys of the request's scheme-action map. The first
     * key that matches decides the result; which key is first depends on the map's iteration
     * order.
     */
    private boolean handleURLScheme(String url) {
        if (request == null) {
            return false;
        }
        if (NXStringUtil.isNull(url)) {
            return false;
        }

        final Map<String, NXPSchemeAction> actions = request.getSchemeActions();
        if (actions == null || actions.isEmpty()) {
            return false;
        }

        final String urlLowercase = url.toLowerCase();
        final Set<String> schemeSet = actions.keySet();
        for (final String scheme : schemeSet) {
            final String schemeLowercase = scheme.toLowerCase();
            if (urlLowercase.startsWith(schemeLowercase)) {
                final NXPSchemeAction schemeAction = actions.get(scheme);
                // A matching key with no action or no listener ends the search with false; later
                // keys are not tried, and the URL then goes on to the link checks in handleUrl.
                if (schemeAction == null) {
                    return false;
                }
                final NXPWebSchemeActionListener schemeActionListener = schemeAction.getSchemeActionListener();
                if (schemeActionListener == null) {
                    return false;
                }

                ToyLog.d("actionPerformed for scheme '" + scheme + "', url '" + url + "', action '" + schemeActionListener + "'");
                schemeActionListener.actionPerformed(scheme, url);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a URL that starts with any configured web-link prefix to an ACTION_VIEW activity.
     * Returns false when there is no request, no URL or an empty list.
     */
    private boolean handleWebLink(String url) {
        if (request == null) {
            return false;
        }
        if (NXStringUtil.isNull(url)) {
            return false;
        }

        List<String> webLinkURLs = request.getWebLinkURLs();
        if (webLinkURLs == null || webLinkURLs.isEmpty()) {
            return false;
        }

        final String urlLowercase = url.toLowerCase();
        for (String webLinkURL : webLinkURLs) {
            final String baseUrlLowercase = webLinkURL.toLowerCase();
            if (urlLowercase.startsWith(baseUrlLowercase)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while startActivity :" + e.toString());
                    e.printStackTrace();
                }

                // True once a prefix matched, even if startActivity threw, so the WebView never
                // loads that URL itself.
                return true;
            }
        }

        return false;
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Shared setup for the first WebView and every pop-up; it must run before the WebView is used
     * because it is also what makes the WebView current.
     */
    protected void initWebView(WebView webView) {
        WebSettings setting = webView.getSettings();
        // No cache is used, so every load goes to the network.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with automatic window opening this makes window.open reach the chrome client,
        // which leads to createWindow rather than a load in the same WebView.
        setting.setSupportMultipleWindows(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        // Mixed-content mode exists from Lollipop on; compatibility mode lets some insecure
        // subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new NXPWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());

        for (NXPWebJavascriptInterface webJavascriptInterface : javascriptInterfaces) {
            webView.addJavascriptInterface(webJavascriptInterface, webJavascriptInterface.getName());
        }

        // Pushing here, not in createWindow, means the constructor's WebView and every pop-up join
        // the stack the same way.
        webViewQueue.addLast(webView);
    }

    public void load(@NonNull String url) {
        if (NXStringUtil.isNull(url)) {
            return;
        }

        NXPWebURLRequest request = new NXPWebURLRequest(url);
        load(request);
    }

    /**
     * The request is saved only after both checks pass, so a failed call leaves the previous
     * request governing URL handling. Headers are sent only with this first load, not with later
     * navigations.
     */
    public void load(@NonNull NXPWebURLRequest request) {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }

        String url = request.getUrl();
        if (NXStringUtil.isNull(url)) {
            return;
        }

        this.request = request;
        Map<String, String> requestHeader = request.getRequestHeader();
        if (requestHeader == null || requestHeader.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, requestHeader);
        }
    }

    /**
     * pauseTimers and resumeTimers act on all WebViews in the process, not only the current one;
     * the host is expected to forward its own pause and resume here.
     */
    protected void onPause() {
        final WebView webView = getCurrentWebView();
        if (webView != null && enableWebViewTimer) {
            webView.pauseTimers();
        }
    }

    private void onPageFinished(WebView webView, String url) {
        ToyLog.dd("onPageFinished(). url : " + url + " progress: " + webView.getProgress());

        checkCanGoBack();
        hideProgressBar();

        if(webViewListener != null) {
            webViewListener.onFinishedLoading(url);
        }
    }

    private void onPageStarted(WebView webView, String url, Bitmap favicon) {
        ToyLog.dd("onPageStarted: " + url);
        showProgressBar();

        if(webViewListener != null) {
            webViewListener.onStartedLoading(url);
        }
    }


    protected void onResume() {
        final WebView webView = getCurrentWebView();
        if (webView != null && enableWebViewTimer) {
            webView.resumeTimers();
        }
    }

    /**
     * Maps the legacy WebViewClient error code to an NXToyErrorCode plus text, alerts the user,
     * then reports the result to the listener. Example: ERROR_TIMEOUT becomes NETWORK_TIMEOUT with
     * "Connection timed out" and is shown as a toast; ERROR_BAD_URL becomes WEBVIEW_BAD_URL and is
     * shown in a dialog.
     */
    private void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToyLog.d("onReceivedError. errorCode " + errorCode + " description " + description + " url " + failingUrl);

        final Context appContext = getContext().getApplicationContext();
        final NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance(appContext);

        NXPToyWebResult webResult = new NXPToyWebResult();
        webResult.result.url = failingUrl;
        // Locale.US keeps the formatted digits ASCII whatever the device language.
        webResult.errorDetail = String.format(Locale.US, "Error Code : %d, %s", errorCode, description);

        String alertMessage;

        switch (errorCode) {
            // General errors.
            case WebViewClient.ERROR_BAD_URL:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_BAD_URL.getCode();
                webResult.errorText = "Malformed URL";
                break;
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_UNKNOWN:
                webResult.errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
                webResult.errorText = toyLocaleManager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FAILED_PROXY_AUTHENTICATION.getCode();
                webResult.errorText = "User authentication failed on proxy";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_REDIRECT_LOOP.getCode();
                webResult.errorText = "Too many redirects";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                webResult.errorCode = NXToyErrorCode.NETWORK_TIMEOUT.getCode();
                webResult.errorText = "Connection timed out";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_TOO_MANY_REQUESTS.getCode();
                webResult.errorText = "Too many requests during this load";
                break;

            // Security errors.
            case WebViewClient.ERROR_AUTHENTICATION:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FAILED_AUTHENTICATION.getCode();
                webResult.errorText = "User authentication failed on server";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FAILED_SSL_HANDSHAKE.getCode();
                webResult.errorText = "Failed to perform SSL handshake";
                break;
            case WebViewClient.ERROR_UNSAFE_RESOURCE:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNSAFE_RESOURCE.getCode();
                webResult.errorText = "Resource load was cancelled by Safe Browsing";
                break;

            // IO errors.
            case WebViewClient.ERROR_FILE:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FILE_ERROR.getCode();
                webResult.errorText = "Generic file error";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FILE_NOT_FOUND.getCode();
                webResult.errorText = "File not found";
                break;
            case WebViewClient.ERROR_IO:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_IO_ERROR.getCode();
                webResult.errorText = "Failed to read or write to the server";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNSUPPORTED_SCHEME.getCode();
                webResult.errorText = "Unsupported URI scheme";
                break;

            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNSUPPORTED_AUTH_SCHEME.getCode();
                webResult.errorText = "Unsupported authentication scheme (not basic or digest)";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                // A host-lookup failure whose description contains ERR_INTERNET_DISCONNECTED
                // counts as no network at all; any other lookup failure counts as an invalid
                // network.
                if (description != null && description.contains("ERR_INTERNET_DISCONNECTED")) {
                    webResult.errorCode = NXToyErrorCode.NETWORK_UNAVAILABLE.getCode();
                } else {
                    webResult.errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
                }
                webResult.errorText = toyLocaleManager.getString(R.string.npres_check_network);
                break;
            default:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.getCode();
                webResult.errorText = "Unknown Error";
                break;
        }

        // The three network results only get a short toast; every other result opens a dialog with
        // a confirm button.
        if (webResult.errorCode == NXToyErrorCode.INVALID_NETWORK.getCode() ||
                webResult.errorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode() ||
                webResult.errorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode()) {
            alertMessage = webResult.errorText;
            NXToastUtil.show(appContext, alertMessage, Toast.LENGTH_SHORT);
        } else {
            // For unmapped codes the WebView's own description is shown, since the stored text
            // would only say "Unknown Error".
            alertMessage = (webResult.errorCode == NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.getCode()
                    ? description : webResult.errorText);
            new NXPAlertDialog.Builder(getContext()).setMessage(alertMessage).setPositiveButton(
                    toyLocaleManager.getString(R.string.confirm), null).create().show();
        }

        if(webViewListener != null) {
            webViewListener.onReceivedError(webResult);
        }
    }

    public void reload() {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }
        webView.reload();
    }

    /**
     * Returning false lets the WebView load the URL; true means it was handled elsewhere. Until
     * load has stored a request, every navigation stays in the WebView.
     */
    private boolean shouldOverrideUrlLoading(WebView webView, final String urlString) {
        if (request == null) {
            return false;
        }
        if (NXStringUtil.isNull(urlString)) {
            return false;
        }

        // The action is built here, so handleUrl decides when it runs and this closure decides how
        // the URL leaves the app.
        return handleUrl(urlString, new BrowserAction() {
            @Override
            public void openBrowser() {
                if(urlString.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and the selector means the intent can only
                            // resolve through its action, data and the browsable category, not to
                            // a named component.
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            PackageManager packageManager = getActivity().getPackageManager();
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // An installed handler wins; otherwise the browser_fallback_url extra
                            // is tried, and last the store page for the intent's package.
                            if(info != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                                return;
                            }

                            if (intent.hasExtra("browser_fallback_url")) {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                fallbackIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                getContext().startActivity(fallbackIntent);
                                return;
                            }

                            String packageName = intent.getPackage();
                            if (packageName != null) {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                getContext().startActivity(marketIntent);
                                return;
                            }
                        }
                    } catch (URISyntaxException e) {
                        ToyLog.d("parseUri exception:" + e.getMessage());
                    } catch (Exception e) {
                        ToyLog.d("startActivity exception:" + e.getMessage());
                    }
                    return;
                }

                // Any other URL is handed to whatever activity views it, with the same activity
                // flags as handleWebLink.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while openBrowser :" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decision order: about:blank always stays in the WebView, scheme actions come next, then one
     * of the two link policies. Callers must pass a non-null URL and must have a request set by
     * load, because the in-app list is read from it without a null check.
     */
    public boolean handleUrl(String urlString, BrowserAction action) {
        if(urlString.startsWith("about:blank")) {
            return false;
        }
        if (handleURLScheme(urlString)) {
            return true;
        }
        // A non-empty in-app list changes the policy to a whitelist: anything outside it leaves
        // the WebView and the web-link list is not checked.
        List<String> inAppLinks = request.getInAppWebLinkURLs();
        if (inAppLinks == null || inAppLinks.isEmpty()) {
            if (handleWebLink(urlString)) {
                return true;
            }
            // Without an in-app list, plain http and https URLs stay in the WebView, since both
            // start with "http", while any other scheme goes out. Example: "tel:123" opens
            // externally.
            if (!urlString.startsWith("http")) {
                action.openBrowser();
                return true;
            }
        } else if (handleInAppWebLink(urlString, action)) {
            return true;
        }
        return false;
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }
    public void setWebViewListener(NXPWebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    /**
     * Forwards WebViewClient callbacks to the outer view's private handlers, so all WebViews in
     * the stack share one handling path.
     */
    private class NXPWebViewClient extends WebViewClient {

        /**
         * The WebResourceRequest variant exists from Lollipop on; it turns the Uri into a string
         * so both variants take the same route.
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return NXPWebView.this.shouldOverrideUrlLoading(webView, uri.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
            return NXPWebView.this.shouldOverrideUrlLoading(webView, urlString);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            NXPWebView.this.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            NXPWebView.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            NXPWebView.this.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
