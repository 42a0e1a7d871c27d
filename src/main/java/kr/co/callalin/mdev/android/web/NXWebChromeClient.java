/*
 * Hands a page's window.open and window.close to the delegate that hosts the web view, and sends
 * file inputs to NXPFileChooser with a single accept type. Window creation and file choosing are
 * both refused when the delegate also implements the container checker and reports that its
 * container was dismissed. File choosing is also refused when there is no activity or it is
 * finishing.
 */
package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The SDK's WebChromeClient: windows a page opens (window.open) and closes are made and removed
 * by the delegate that hosts the web view, and a page's file input opens the file chooser.
 */
public class NXWebChromeClient extends WebChromeClient {

    /** Makes and removes the extra windows of a page. */
    public interface NXWebChromeClientDelegate {
        WebView createWindow();

        void closeWindow();
    }

    /** Tells whether the container of the web view has been dismissed. */
    public interface NXWebChromeClientContainerChecker {
        boolean didDismiss();
    }

    private final Activity activity;
    private final NXWebChromeClientDelegate delegate;
    private String fileChooserPermissionTitle;

    public NXWebChromeClient(Activity activity, NXWebChromeClientDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void setFileChooserPermissionTitle(String title) {
        this.fileChooserPermissionTitle = title;
    }

    private boolean isContainerDismissed() {
        return delegate instanceof NXWebChromeClientContainerChecker
                && ((NXWebChromeClientContainerChecker) delegate).didDismiss();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false tells WebView that no window was made, so the page's window.open gets
        // nothing back.
        if (delegate == null || isContainerDismissed()) {
            return false;
        }
        WebView newWebView = delegate.createWindow();
        if (newWebView == null) {
            return false;
        }
        // The message carries a WebViewTransport: the new web view must be set on it and the
        // message sent for WebView to load the new window's content into it.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (delegate != null) {
            delegate.closeWindow();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (activity == null || activity.isFinishing() || isContainerDismissed()) {
            return false;
        }
        String[] acceptTypes = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        String acceptType = acceptTypes != null && acceptTypes.length > 0 && !acceptTypes[0].isEmpty() ? acceptTypes[0] : "*/*";
        NXPFileChooser.show(activity, fileChooserPermissionTitle, acceptType, new NXPFileChooserListener() {
            @Override
            public void onReceiveResult(String filePath) {
                // A null path passes null to WebView, meaning no file was chosen; any other path
                // becomes a one-element Uri array.
                filePathCallback.onReceiveValue(filePath == null ? null : new Uri[]{Uri.parse(filePath)});
            }
        });
        return true;
    }
}
