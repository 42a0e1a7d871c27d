/*
 * Shows a web shop page in a full-screen dialog and catches in-page navigation to the fixed
 * webshop prefix, reading its linktype and link query parameters. A URL_SCHEME link is opened as
 * an external view intent and the dialog closes. A META link is handed back through the listener
 * set by setResultListener, tagged as WebShop. Other URLs go to the inherited client. onDestroy
 * tears down each web view in the inherited list and drops the listener before the base teardown
 * runs.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyWebShopResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPShopDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NPShopDialog";
	
	/**
	 * Receives the META result; it is null until setResultListener is called and is cleared again
	 * in onDestroy.
	 */
	private NPListener resultListener;
	
    private static final String NP_COMMON_PREFIX = "webshop://shop.mp.callalin.com?";
    private static final String NP_LINKTYPE_URL_SCHEME = "URL_SCHEME";
    private static final String NP_LINKTYPE_META = "META";
    private static final String NP_QUERY_PARAMETER_LINKTYPE = "linktype";
    private static final String NP_QUERY_PARAMETER_LINK = "link";

    /**
     * The theme and the JSON-serialized web info travel in the fragment arguments, so they are
     * restored with the fragment rather than held in fields.
     */
    public static NPShopDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NPShopDialog dialog = new NPShopDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public String getDialogName() {
        return "webshop";
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.WebShop;
    }

    private void showAlert(String alertMsg) {
        NXPAlertDialog.Builder alert = new NXPAlertDialog.Builder(getActivity());
        alert.setMessage(alertMsg);
        alert.show();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ToyLog.d("webshop url:" + url);
                // Only URLs beginning with this exact prefix are treated as shop commands; the
                // check is case-sensitive and everything else loads normally.
                if (url.startsWith(NP_COMMON_PREFIX)) {
                    String linktype = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINKTYPE);
                    // A missing linktype cannot be routed, so the user sees an alert, the dialog
                    // closes, and returning true stops the WebView from loading the command URL.
                    if (NXStringUtil.isNull(linktype)) {
                        showAlert("Linktype is empty.");
                        dismiss();
                        return true;
                    }
                    
                    // The link may be null when the parameter is absent; it is passed on unchecked
                    // to the intent or the META result.
                    String link = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINK);
                    if (linktype.equals(NP_LINKTYPE_URL_SCHEME)) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            // SINGLE_TOP reuses the target activity if it is already on top
                            // instead of stacking a new copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            dismiss();
                        } catch (Exception e) {
                            // Failures such as a link no activity can handle land here; the dialog
                            // stays open and the command URL is not loaded.
                            showAlert("The scheme cannot be called.");
                            return true;
                        }
                    } else if (linktype.equals(NP_LINKTYPE_META)) {
                        // With no listener the META value would be lost, so the user sees an alert
                        // and the dialog stays open.
                        if (resultListener != null) {
                        	NXToyWebShopResult result = new NXToyWebShopResult();
                        	result.result.meta = link;
                        	result.requestTag = NXToyRequestTag.WebShop.getValue();
                            resultListener.onResult(result);
                            dismiss();
                            return true;
                        } else {
                            showAlert("The listener is not registered.");
                            return true;
                        }
                    } else {
                        // An unknown linktype is passed to the inherited handling, like a URL
                        // without the prefix.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    protected void loadURL(String url) {
    	// Wide viewport is turned off before the base class loads, so the page is laid out at the
    	// WebView's own width.
    	currentWebView.getSettings().setUseWideViewPort(false);
       super.loadURL(url);
    }

    @Override
    public void onDestroy() {

        // Nothing to release when no web views were created, so only the base teardown runs.
        if (webViewList == null) {
            super.onDestroy();
            return;
        }

        for (int i = 0; i < webViewList.size(); i++) {

            // Views are detached from the container before being destroyed, because a WebView
            // should not be destroyed while still attached.
            if (webViewContainer != null) {
                webViewContainer.removeAllViews();
            }

            WebView browser = webViewList.get(i);

            browser.stopLoading();

            // Loading a blank page after stopping replaces the shop page, so its content stops
            // running before the cache is cleared and the view destroyed.
            browser.loadUrl("about:blank");

            browser.clearCache(true);

            browser.destroyDrawingCache();

            browser.removeAllViews();

            browser.destroy();
        }

        // Emptying the list keeps destroyed WebView objects from being reused later.
        webViewList.clear();

        if (resultListener != null) {
            resultListener = null;
        }

        super.onDestroy();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }
}
