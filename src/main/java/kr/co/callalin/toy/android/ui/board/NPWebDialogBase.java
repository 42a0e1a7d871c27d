/*
 * Hosts a stack of WebViews in a dialog, loads a configured page into the top one, and decides
 * where each navigation request goes: to the page itself, to registered scheme actions, to the toy
 * openurl scheme, or out to another app. createView builds the layout through the subclass's
 * initContent, sets up the first WebView with initWebView, and loads the start URL through
 * loadURL, which chooses GET, POST or headers from webInfo. Pop-up windows opened by the page push
 * new WebViews onto webViewList through createWindow, and closeWindow or the back button pop them
 * again, so currentWebView always tracks the top entry. Back-button visibility and dismissal
 * depend on a completion URL prefix computed once in createView. The didDismiss flag set in
 * onDismiss stops gallery callbacks that arrive after the dialog has closed.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPFileChooser;
import kr.co.callalin.mdev.android.web.NXPFileChooserListener;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the content layout, the IDs of views to keep across rotation, and the name and
 * request tag reported to the close listener. This class gives NXWebChromeClient its window
 * creation and closing through the two interfaces it implements.
 */
public abstract class NPWebDialogBase extends NPDialogBase implements NXWebChromeClient.NXWebChromeClientDelegate, NXWebChromeClient.NXWebChromeClientContainerChecker {

    protected static final String TAG = NPWebDialogBase.class.getSimpleName();

    protected static final String KEY_WEB_INFO = "web_info";
    protected static final String KEY_TITLE = "title";
    protected static final String KEY_URL = "url";

    /**
     * Set once in onDismiss and never cleared, so JavaScript gallery calls and file chooser
     * results that arrive after dismissal are ignored.
     */
    protected boolean didDismiss = false;

    protected ProgressBar progressBar;
    protected View closeButton;
    protected View backButton;
    protected WebView currentWebView;
    protected FrameLayout webViewContainer;

    /**
     * Stack of open WebViews: initWebView pushes each one (the initial view, then every pop-up)
     * and closeWindow pops the last. Its size decides whether back closes a pop-up or dismisses
     * the dialog.
     */
    protected ArrayList<WebView> webViewList;
    protected List<NXPSchemeAction> schemeActions;
    protected NXPWebInfo webInfo;
    protected NPCloseListener closeListener;
    protected NXToyLocaleManager localeManager;

    /**
     * Holds the client most recently set by initWebView; closeWindow casts it to NPWebViewClient
     * to recompute the back button for the restored page.
     */
    private WebViewClient webViewClient;
    /**
     * Lowercased completion URL with its query string removed, set in createView. It stays null
     * when webInfo gives none, and then isCompletionUrl always returns false.
     */
    private String completionUrl;
    /**
     * Set on any load error and never reset, so after an error onPageFinished no longer makes a
     * page visible.
     */
    private boolean webViewErrorFlag;

    private static final String META_INFO_INTERFACE_NAME = "npaInfo";
    private static final String GALLERY_INTERFACE_NAME = "Android";

    /**
     * Compared against the lowercased URL, so the prefix match ignores case; the query after it
     * carries the target in its url parameter.
     */
    private static final String TOY_WEBVIEW_SCHEME_OPEN_URL     = "toy://webview/openurl?";

    /**
     * Must assign currentWebView, because createView passes it straight to initWebView, which
     * dereferences it. It is called again on rotation to rebuild the views.
     */
    abstract void initContent(Dialog dialog);
    /**
     * View IDs whose state onConfigurationChanged backs up and restores around the rebuild; a null
     * or empty list skips the rebuild entirely.
     */
    abstract List<Integer> getManagedViewIdList();

    public abstract String getDialogName();
    public abstract NXToyRequestTag getRequestTag();

    /**
     * Client installed on every WebView in the stack; it drives the progress bar and back button
     * and decides which URLs the WebView may load itself.
     */
    public class NPWebViewClient extends WebViewClient {

        /**
         * Page 시작
         */
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            ToyLog.dd("onPageStarted(). url :" + url);

            // The back button is hidden during every load and shown again, if allowed, by
            // checkCanGoBack once the page finishes.
            if (backButton != null) // 뒤로 가기 버튼 처리
                backButton.setVisibility(View.INVISIBLE);

            // The progress bar is left alone when the hosting activity is no longer running.
            if(!isNotRunningActivity()) // 프로그래스 처리
                showProgressbar();
        }

        /**
         * Page 로딩 종료
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            ToyLog.dd("onPageFinished(). url : " + url + " progress: " + view.getProgress());

            // 프로그래스 처리
            hideProgressbar();

            // 이전 버튼 처리
            checkCanGoBack(view, url);

            // A page becomes visible here only if no load error has been seen; after
            // onReceivedError the WebView keeps whatever visibility it had.
            if(!webViewErrorFlag)
                view.setVisibility(View.VISIBLE);
        }

        /**
         * Scheme 처리
         * - 웹과의 약속된 Scheme 로직 처리
         * - 일반적인 Scheme(webview 컨트롤할 필요가 없는) 는 Scheme prefix 에 해당하는 앱을 실행시킨다.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            ToyLog.dd("shouldOverrideUrlLoading(). url :" + url);
            // Returning true tells the WebView not to load the URL itself; both overloads share
            // overrideUrlLoading, so behaviour is the same on every API level.
            return overrideUrlLoading(url);
        }

        private boolean overrideUrlLoading(String url) {
            // 1. URLScheme 처리
            if(handleURLScheme(url))
                return true;

            // 2. Toy scheme 처리
            if(handleToyScheme(url))
                return true;

            // 3. http, "about:blank" 는 webview 에서 처리한다.
            if(url.startsWith("http") || url.startsWith("about:blank")) {
                // Returning false lets the WebView load http, https and about:blank pages in
                // place.
                return false;
            }

            // 4. intent scheme 처리
            else if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if (intent != null) {

                        // 웹에서 전달된 intent 는 브라우저에서 실행 가능한 activity 로 한정한다.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the explicit component and selector, together with the
                        // BROWSABLE category, limits resolution to activities that declare
                        // browsable intent filters.
                        intent.setComponent(null);
                        intent.setSelector(null);

                        // 실행 가능한 activity 가 있다면 수행시킨다.
                        PackageManager packageManager = getActivity().getPackageManager();

                        // resolveActivity returns null when no installed app matches, which leads
                        // to the fallback branches below.
                        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (resolveInfo != null) {
                            // NEW_TASK is set because the resolved activity is started from this
                            // dialog rather than inside its own task stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            NPWebDialogBase.this.startActivity(intent);

                            // 설치된 앱이 있는 경우 처리
                            return true;
                        }

                        // market fallback 구현
                        if (intent.hasExtra("browser_fallback_url")) { // intent fallback extra
                            // The fallback URL is opened as a browsable VIEW intent; the code then
                            // falls through to return true.
                            String browserFallbackURL = intent.getStringExtra("browser_fallback_url");
                            Intent browserFallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackURL));
                            browserFallbackIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            NPWebDialogBase.this.startActivity(browserFallbackIntent);
                        }
                        else if (intent.getPackage() != null) { // 패키지명을 알 수 있는경우 market url 생성해서 오픈한다.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            NPWebDialogBase.this.startActivity(marketIntent);
                        }
                        else { // 핵심 실행 정보가 내부에 없으면 return
                            return false;
                        }
                    }
                }
                catch (URISyntaxException e) {
                    ToyLog.d("parseUri exception:" + e.getMessage());
                }
                catch (Exception e) {
                    ToyLog.d("startActivity exception:" + e.getMessage());
                }
                return true;
            }

            // 5. 그 외 scheme 은 외부 앱으로 전달한다.
            else {
                try {
                    // Any other scheme, such as tel: or mailto:, goes to whichever app handles it;
                    // if none is found the failure is only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NPWebDialogBase.this.startActivity(intent);
                }
                catch (Exception e) {
                    ToyLog.d("startActivity exception:" + e.getMessage());
                }
                // The URL is consumed even when no app could open it.
                return true;
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            ToyLog.dd("shouldOverrideUrlLoading(). url :" + url);

            return overrideUrlLoading(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgressbar();

            ToyLog.e("onReceivedError. errorCode " + errorCode + " description " + description + " url " + failingUrl);
            // Marks the load as failed so later onPageFinished calls keep the page hidden.
            webViewErrorFlag = true;

            // Once the activity is no longer running, neither a toast nor an alert is shown.
            if(isNotRunningActivity())
            {
                ToyLog.dd("Activity is not running!");
                return;
            }

            // Connection, host-lookup and unknown errors map to a localized network message shown
            // as a toast. Any other code gives an empty string, which falls through to an alert
            // showing the raw description.
            String message = getWebViewClientErrorText(errorCode);

            if (NXStringUtil.isNotNull(message)) {
                NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);
            }
            else {
                new NXPAlertDialog.Builder(getActivity())
                        .setMessage(description)
                        .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                // Confirming the alert dismisses the whole web dialog, not only
                                // the alert.
                                dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }

        /**
         * BackPressed 에 따른 버튼 처리
         */
        public void checkCanGoBack(WebView view, String url) {
            // Without a back button there is no visibility logic to run.
            if (backButton == null)
                return;

            // On the completion page back is hidden, because onBackPressed would dismiss there
            // rather than navigate.
            if (isCompletionUrl(url)) {
                backButton.setVisibility(View.INVISIBLE);
            } else {

                // While a pop-up is open, back is always shown, because onBackPressed can close
                // that window even when it has no history.
                if (webViewList.size() > 1) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    if (view.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        private boolean handleToyScheme(String url) {
            if(NXStringUtil.isNullOrBlank(url))
                return false;

            // Only the prefix is checked here; handleToyOpenUrlScheme parses the rest.
            if(url.toLowerCase().startsWith(TOY_WEBVIEW_SCHEME_OPEN_URL)) {
                handleToyOpenUrlScheme(url);
                // Returns true even when the url parameter is missing or decoding fails, so such a
                // URL is swallowed rather than loaded.
                return true;
            }
            return false;   // 처리되지 않았다.
        }

        // toy://webview/openurl?url=인코딩된 url 로 요청 받았을때 decoding 해서 intent call
        private void handleToyOpenUrlScheme(String url){
            String targetUrl = "";
            try {
                Uri uri = Uri.parse(url);
                targetUrl = uri.getQueryParameter("url");

                if(NXStringUtil.isNullOrBlank(targetUrl))
                    return;

                // A malformed percent escape throws here; it is caught and the request is dropped
                // without opening anything.
                targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // The decoded target opens in an external app, such as a browser for http links,
                // not inside this dialog.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                NPWebDialogBase.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The first action whose scheme is a case-insensitive prefix of the URL wins; actions with
         * a null scheme or no listener are skipped.
         */
        private boolean handleURLScheme(String url) {
            // 1. 설정된 scheme type 별로 처리한다.
            if (schemeActions == null || schemeActions.isEmpty() || NXStringUtil.isNull(url)) {
                return false;
            }

            for (NXPSchemeAction urlScheme : schemeActions) {
                String scheme = urlScheme.getScheme();
                NXPWebSchemeActionListener schemeActionListener = urlScheme.getSchemeActionListener();

                if (NXStringUtil.isNull(scheme) || !url.toLowerCase().startsWith(scheme.toLowerCase()) || schemeActionListener == null) {
                    continue;
                }

                String[] urls = url.split("\\?");
                String data = "";

                if (urls.length >= 2) {
                    // 파라미터 추출
                    data = urls[1];
                }

                ToyLog.d("Call scheme : " + scheme + " / data : " + data + " / action : " + schemeActionListener);
                // 3. 매칭되면 전달 url 에 매칭된 action 을 실행한다.
                schemeActionListener.actionPerformed(scheme, data);
                // A matched action consumes the URL, so the WebView does not load it.
                return true;
            }

            return false;  // 매칭되는 URL Scheme action 을 수행하지 않았다.
        }
    }

    /**
     * Gallery Js Interface 유틸 클래스
     */
    private static class NXPGalleryInterface {

        /**
         * The weak reference lets the dialog be collected while the WebView still holds this
         * bridge; get() then returns null and open does nothing.
         */
        private WeakReference<NPWebDialogBase> ownerDialog;

        public NXPGalleryInterface(NPWebDialogBase ownerDialog) {
            this.ownerDialog = new WeakReference<NPWebDialogBase>(ownerDialog);
        }

        /**
         * Exposed to page script as Android.open(popupId). WebView calls JavascriptInterface
         * methods on a background thread, not the UI thread.
         */
        @JavascriptInterface
        public void open(String popupId) {
            NPWebDialogBase dialogInstance = ownerDialog.get();

            if (dialogInstance == null) {
                ToyLog.dd("ownerDialog is null");
                return;
            }
            if (dialogInstance.didDismiss) {
                ToyLog.dd("ownerDialog did dismiss");
                return;
            }
            // popupId is carried unchanged through the file chooser to uploadFile.
            dialogInstance.callGallery(popupId);
        }
    }

    /**
     * Meta 정보 Js Interface 유틸 클래스
     */
    private static class NXPMetaInfoInterface {

        /**
         * Exposed to page script as npaInfo.getMetaInfo(). It returns a JSON string with os,
         * device and sdk keys, where os looks like "Android 13".
         */
        @JavascriptInterface
        public String getMetaInfo() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("os", "Android " + Build.VERSION.RELEASE);
                jsonObject.put("device", Build.MODEL);
                jsonObject.put("sdk", "1.5.71");
            } catch (JSONException e) {
                // On a JSONException the object is only partly filled, but its string is still
                // returned.
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    /**
     * Gallery 실행
     */
    private void callGallery(final String popupId) {
        // The check is repeated in the result callback, because the chooser may return after the
        // activity or the dialog is gone.
        if(isNotRunningActivity())
        {
            ToyLog.dd("Activity is not running!");
            return;
        }

        // The chooser is limited to image MIME types; the listener receives the path of the
        // selected file.
        NXPFileChooser.show(getActivity(), null, "image/*", new NXPFileChooserListener() {
            @Override
            public void onReceiveResult(String filePath) {
                boolean isFinishedActivity = isNotRunningActivity();

                // 다이얼로그가 닫혔거나 Activity 가 종료된 경우 업로드하지 않는다.
                if (didDismiss || isFinishedActivity) {
                    ToyLog.i(String.format("Cannot upload image(dialog dismissed: %s, activity finished: %s)", didDismiss ? "yes" : "no", isFinishedActivity ? "yes" : "no"));
                    return;
                }
                uploadFile(filePath, popupId);
            }
        });
    }

    /**
     * Does nothing here, so a selected image only leads to an upload when a subclass overrides
     * this method.
     */
    protected void uploadFile(String filePath, String popupId) {
    }

    protected void hideProgressbar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    protected void showProgressbar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    protected String getURL() {
        // Returns null until webInfo is set.
        if(webInfo == null)
            return null;

        return webInfo.getUrl();
    }

    protected String getPostData() {
        // Returns null until webInfo is set; loadURL treats null or empty post data as "do not
        // POST".
        if(webInfo == null)
            return null;

        return webInfo.getPostData();
    }

    /**
     * For event pages, the session and locale headers from getEventToyHeader are added to
     * webInfo's headers and replace keys with the same name. For other pages webInfo's headers
     * come back as they are, possibly null.
     */
    protected Map<String, String> getHeaders() {
        if(webInfo == null)
            return null;

        Map<String, String> headers = webInfo.getHeaders();

        if(webInfo.isEventWeb()){
            if(headers == null)
                headers = new HashMap<>();

            Map<String, String> toyHeaders = getEventToyHeader();
            for (Map.Entry<String, String> entry : toyHeaders.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        return headers;
    }

    protected Map<String, String> getToyHeader() {
        Map<String, String> header = new HashMap<>();

        // The locale code has underscores turned into hyphens, so ko_KR is sent as ko-KR.
        header.put("x-toy-locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode().replace("_", "-"));
        header.put("x-toy-client-id", NXToyCommonPreferenceController.getInstance().getServiceClientId());

        return header;
    }

    /**
     * Values are read from the current session and locale at call time. The language header keeps
     * the raw locale code with its underscore, and x-toy-os looks like "Android_13".
     */
    private Map<String, String> getEventToyHeader() {
        Map<String, String> header = new HashMap<>();

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        header.put("x-toy-npsn", session.getUserId());
        header.put("x-toy-nptoken", session.getNptoken());
        header.put("x-toy-npacode", session.getNpaCode());
        header.put("x-toy-country", localeManager.getCountry().getCountryCode());
        header.put("x-toy-language", localeManager.getLocale().getLocaleCode());
        header.put("x-toy-os", "Android" + "_" + Build.VERSION.RELEASE);

        return header;
    }

    protected String getPageServerUrl() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page);
    }

    /**
     * Overridable factory; initWebView stores its result in webViewClient.
     */
    protected WebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    /**
     * Applied to every WebView in the stack, both the initial one and each pop-up from
     * createWindow, so each gets its own settings, bridges and clients. Multiple-window support
     * lets script-opened windows go through the WebChromeClient, with createWindow and closeWindow
     * as this class's side of that.
     */
    protected void initWebView(WebView webView) {
        // Web View set up.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some http subresources load inside https pages on Lollipop
            // and later.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Meta 정보 전달
        webView.addJavascriptInterface(new NXPMetaInfoInterface(), META_INFO_INTERFACE_NAME);
        // Gallery 전달
        webView.addJavascriptInterface(new NXPGalleryInterface(this), GALLERY_INTERFACE_NAME);
        // WebView client 설정
        webView.setWebViewClient(webViewClient = getWebViewClient());
        // WebChromeClient 설정
        webView.setWebChromeClient(new NXWebChromeClient(getActivity(), this));

        // Because this pushes onto webViewList and makes the view current, initWebView must run
        // exactly once per WebView, after createView has created the list.
        webViewList.add(webView);
        currentWebView = webView;
    }

    /**
     * Precedence: event pages load with the merged headers, then non-empty post data is POSTed as
     * UTF-8 bytes, then webInfo's own headers are used, then a plain GET. Example: an event page
     * with post data is still loaded by GET with headers. webInfo must be set, since it is
     * dereferenced directly.
     */
    protected void loadURL(String url) {
        ToyLog.dd("Web dialog load url. url:" + url);

        if(webInfo.isEventWeb()){
            currentWebView.loadUrl(url, getHeaders());
        }else if(NXStringUtil.isNotNull(getPostData())) {
            currentWebView.postUrl(url, getPostData().getBytes(Charset.forName("UTF-8")));
        }
        else if (webInfo.getHeaders() != null && !webInfo.getHeaders().isEmpty()){
            currentWebView.loadUrl(url, webInfo.getHeaders());
        }
        else {
            currentWebView.loadUrl(url);
        }
    }

    private String getWebViewClientErrorText(int errorCode)
    {
        if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_UNKNOWN)
            return localeManager.getString(R.string.npres_check_network);

        return "";
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        if (dialog == null)
            return;

        // Without managed view IDs the current views are kept and nothing is rebuilt.
        List<Integer> viewIdList = getManagedViewIdList();

        if (viewIdList == null || viewIdList.size() == 0) {
            return;
        }

        // 웹뷰 삭제시 다시 그려지는 코드를 지우기 위해 웹뷰를 삭제한다.
        if (webViewContainer != null)
            webViewContainer.removeAllViews();

        // Data is taken from the old layout before initContent replaces it;
        // restoreViewDataToDialog writes it back into the new views with the same IDs.
        List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, viewIdList);

        // 기기 회전이 되었으므로 웹뷰를 초기화 시킨다.
        initContent(dialog);
        // ui data를 복구한다.
        NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);
        // ui에 리스너를 재설정한다.
        setHeaderButtonClickListener();
    }

    private boolean isCompletionUrl(String url){
        if(NXStringUtil.isNull(url) || NXStringUtil.isNull(completionUrl)){
            return false;
        }

        return url.toLowerCase().startsWith(completionUrl);
    }

    public void setSchemeActions(List<NXPSchemeAction> schemeActions) {
        this.schemeActions = schemeActions;
    }

    @Override
    public View createView() {
        // Must run after the dialog exists; its window is resized further down.
        Dialog dialog = getDialog();

        // webview 기능을 위해 미리 생성해 둠
        webViewList = new ArrayList<>();

        // Needed before initContent and before any error or alert text is looked up through
        // localeManager.
        localeManager = NXToyLocaleManager.getInstance();

        // 뷰 셋팅
        initContent(dialog);

        // webview load
        String completionUrl = webInfo.getCompletionUrl();
        if (completionUrl != null) {
            try {
                // Splitting on a literal '?' keeps only the part before the query, and lowercasing
                // it matches how isCompletionUrl compares URLs.
                this.completionUrl = completionUrl.split("[?]")[0].toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Relies on initContent having assigned currentWebView; this call also registers it as the
        // first entry of webViewList.
        initWebView(currentWebView);
        loadURL(getURL());

        // 다이얼로그 Action 설정
        Window window = dialog.getWindow();
        if (window != null) {
            // Makes the dialog fill the screen instead of using the default dialog size.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Wires the header buttons that initContent found; onConfigurationChanged calls this again
        // after the rebuild.
        setHeaderButtonClickListener();
        return getView();
    }

    protected void setHeaderButtonClickListener() {
        // set back button click listener
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // set close button click listener
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Runs the script in the top WebView only. From KitKat on, the result is only logged; on
     * earlier versions the string goes to loadUrl, so it must then be a javascript: URL.
     */
    public void evaluateJavascript(@NonNull String script) {

        if (currentWebView == null) {
            return;
        }

        if (NXStringUtil.isNullOrEmpty(script)) {
            ToyLog.d("failed evaluate javascript. script is null.");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            currentWebView.evaluateJavascript(script, s -> ToyLog.d("evaluateJavascript resultCallback:" + s));
            return;
        }

        currentWebView.loadUrl(script);
    }

    /**
     * Order: the completion page dismisses at once; otherwise the top WebView goes back in its
     * history; otherwise the top pop-up is closed; otherwise the dialog is dismissed.
     */
    @Override
    public void onBackPressed() {
        hideProgressbar();

        if(isCompletionUrl(currentWebView.getUrl())) {
            dismiss();
            return;
        }

        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            if(webViewList.size() > 1){
                closeWindow();
            }
            else {
                dismiss();
            }
        }
    }

    /**
     * onDismiss
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is cleared after its first call, so onClose fires at most once.
        if (closeListener != null) {
            NXToyCloseResult result = new NXToyCloseResult();
            result.screenName = getDialogName();
            // getRequestTag is dereferenced here, so subclasses must return a non-null tag.
            result.requestTag = getRequestTag().getValue();

            closeListener.onClose(result);
            closeListener = null;
        }

        // Set after the listener runs; from here on, gallery callbacks are ignored.
        didDismiss = true;
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onDestroy() {

        // Clears the stack. Only currentWebView has its bridges removed here; closeWindow removes
        // them from each pop-up as it is popped.
        if (webViewList != null) {
            webViewList.clear();
        }

        if (currentWebView != null) {
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
        }

        super.onDestroy();
    }

    @Override
    public WebView createWindow(){
        // initWebView gives the pop-up the same settings, bridges and clients as the first view,
        // and also pushes it onto the stack and makes it current.
        WebView windowWebView = new WebView(getActivity());
        initWebView(windowWebView);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        windowWebView.setLayoutParams(params);
        // The container shows only the top WebView; earlier ones stay in webViewList, detached
        // from the view tree, until closeWindow adds them back.
        webViewContainer.removeAllViews();
        webViewContainer.addView(windowWebView);
        webViewContainer.setVisibility(View.VISIBLE);

        return windowWebView;
    }

    @Override
    public void closeWindow(){
        try {
            // Within this class it is only called from onBackPressed with more than one WebView
            // open, so a previous view always remains to be shown.
            webViewList.remove(webViewList.size()-1);
            currentWebView.stopLoading();
            // The page is replaced with about:blank and its bridges are removed before destroy, so
            // its script can no longer reach Android or npaInfo.
            currentWebView.loadUrl("about:blank");
            currentWebView.clearCache(true);
            currentWebView.destroyDrawingCache();
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
            currentWebView.removeAllViews();
            webViewContainer.removeView(currentWebView);
            currentWebView.destroy();

            // The previous WebView becomes current again and is put back into the container.
            currentWebView = webViewList.get(webViewList.size()-1);
            webViewContainer.addView(currentWebView);

            NPWebViewClient webViewClient = (NPWebViewClient) this.webViewClient;
            // The back button is recomputed for the restored page, since the stack size that
            // checkCanGoBack reads has changed.
            webViewClient.checkCanGoBack(currentWebView, currentWebView.getUrl());

            hideProgressbar();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean didDismiss(){
        return didDismiss;
    }
}
