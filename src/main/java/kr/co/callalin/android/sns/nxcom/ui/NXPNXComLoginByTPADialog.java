/*
 * Runs a third-party account login in a WebView dialog and returns a token together with a random
 * state value. newInstance stores the provider type, the scheme "nxp", the package name and a
 * fresh state in the arguments. createView builds the WebView and loads the login page with the
 * type, scheme and state in its URL, after initWebView has wiped the cache and cookies. When the
 * page navigates to the completion link, NXTPAWebViewClient cuts out the token, hands it with the
 * stored state to WebTPACallback, and dismisses. The close button and back key report through
 * WebTPACloseCallback.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.security.SecureRandom;
import java.util.Random;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPNXComLoginByTPADialog extends NPDialogBase {
    public static final String KEY_TPA_TYPE = "tpaType";
    public static final String KEY_SCHEME = "scheme";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_TPA_STATE = "state";
    /**
     * Stays null unless setResultListener is called. Every use checks for null, so without a
     * listener a login ends without any report.
     */
    private WebTPACallback resultListener;
    private WebTPACloseCallback closeListener;
    private WebView webview;

    /**
     * Builds 64 characters, each picked by SecureRandom from a 65-character alphabet of letters,
     * digits and "_.-". Every character is an unreserved URL character, so the value can go into
     * the query string without encoding.
     */
    private static String generatorTPAStateString() {
        Random rand = new SecureRandom();
        String TOKEN_ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.-";

        int TOKEN_LENGTH = 64;

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < TOKEN_LENGTH; i++) {
            // nextInt(65) is uniform over 0 to 64, so each alphabet character is equally likely at
            // each position.
            sb.append(TOKEN_ALPHABET.charAt(rand.nextInt(TOKEN_ALPHABET.length())));
        }

        return sb.toString();
    }

    private void initWebView() {
        final String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        webview.setWebViewClient(new NXTPAWebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Same as the other web dialog: below API 21 the alert uses the library dialog and
                // must be confirmed on both yes and cancel; from API 21 on, WebView's default
                // handling runs.
                if (Build.VERSION.SDK_INT < 21) {
                    NXPAlertDialog alertDialog = new NXPAlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, locale, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            result.confirm();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    result.confirm();
                                }
                            }).create();

                    alertDialog.show();
                    return true;
                } else {
                    return super.onJsAlert(view, url, message, result);
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Yes confirms, while no and cancelling both cancel, so the page's confirm() is
                // true only after yes.
                if (Build.VERSION.SDK_INT < 21) {
                    NXPAlertDialog alertDialog = new NXPAlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, locale, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            result.confirm();
                                        }
                                    })

                            .setNegativeButton(NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            result.cancel();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                     @Override
                                                     public void onCancel(DialogInterface dialog) {
                                                         result.cancel();
                                                     }
                                                 }
                            ).create();

                    alertDialog.show();
                    return true;
                } else {
                    return super.onJsConfirm(view, url, message, result);
                }
            }
        });


        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Replaces WebView's default user agent with a fixed desktop browser string, so the page's
        // requests identify as that browser.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");

        // Clearing the cache and every cookie before each load means each login starts without a
        // saved session. CookieManager is shared across the app, so this also removes cookies for
        // other WebViews.
        webview.clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies with a callback exists from API 21; older releases only have
        // removeAllCookie.
        if (Build.VERSION.SDK_INT > 20) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    public static NXPNXComLoginByTPADialog newInstance(Activity activity, String tpaType) {
        NXPNXComLoginByTPADialog f = new NXPNXComLoginByTPADialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_TPA_TYPE, tpaType);
        // The scheme is passed to the login page in the URL; the completion prefix the client
        // watches for starts with this same scheme.
        args.putString(KEY_SCHEME, "nxp");
        args.putString(KEY_PACKAGE, activity.getPackageName());
        // A new state is generated for each instance. It is read back unchanged when the token
        // arrives and passed to onSuccess.
        args.putString(KEY_TPA_STATE, generatorTPAStateString());
        f.setArguments(args);
        return f;
    }

    @Override
    public View createView() {
        Dialog dialog = getDialog();
        dialog.setContentView(R.layout.nxp_common_web);
        FrameLayout container = dialog.findViewById(R.id.webViewContainer);
        webview = new WebView(getActivity());
        webview.setBackgroundResource(R.color.nxp_color_common_webview_background);
        container.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //back버튼은 노출하지 않음
        Button btnBack = (Button) dialog.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.INVISIBLE);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        // Close goes through onBackPressed, so the close listener fires before the base back
        // handling.
        btnClose.setOnClickListener(new NXClickListener() {

            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The provider type becomes the last path segment, and scheme and state become query
        // parameters, all inserted as stored with no URL encoding.
        String url = "https://login.portal.example/login/app/" + this.getArguments().getString(KEY_TPA_TYPE) + "?scheme=" +
                this.getArguments().get(KEY_SCHEME) + "&state=" + this.getArguments().get(KEY_TPA_STATE);

        initTPALogin(url);

        return getView();

    }

    /**
     * Must run after createView has made the WebView. initWebView clears cookies and cache before
     * the load starts.
     */
    public void initTPALogin(String url) {
        initWebView();
        webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The close listener runs before super and is never cleared, so it fires on every back
        // press or close tap.
        WebTPACloseCallback listener = closeListener;
        if (listener != null) {
            listener.onClose();
        }
        super.onBackPressed();
    }

    public void setCloseListener(WebTPACloseCallback listener) {
        this.closeListener = listener;
    }

    public void setResultListener(WebTPACallback listener) {
        this.resultListener = listener;
    }

    public class NXTPAWebViewClient extends WebViewClient {

        /**
         * The login page navigates to a link with this prefix when it is done; such links are
         * handled here and never loaded.
         */
        private static final String TPA_LOGIN_COMPLETION_SCHEME = "nxp://NexonComTPAAuth";

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the shared progress dialog on finish or error and shows it on start; the
            // isShowing checks keep redirects from toggling it twice.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            ToyLog.d("onPageFinished:" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!progressDialog.isShowing())
                progressDialog.show();
            ToyLog.d("onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            ToyLog.d("onReceivedError. " + errorCode + " " + description + " " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(TPA_LOGIN_COMPLETION_SCHEME)) {

                ToyLog.d("shouldOverrideUrlLoading");

                String tokenValue = null;
                try {
                    // If "token=" is absent, indexOf returns -1 and substring(-1) throws
                    // StringIndexOutOfBoundsException, which the catch below handles. For
                    // "...?token=abc&x=1" the value is "abc&x=1": everything after that '=',
                    // including any later parameters.
                    String temp = url.substring(url.indexOf("token="));
                    tokenValue = temp.substring(temp.indexOf("=") + 1);
                    ToyLog.d("tokenValue received");
                } catch (IndexOutOfBoundsException e) {
                    // On a parse failure the caller gets onFailure and the dialog closes.
                    // Returning true stops WebView from loading the link.
                    if (resultListener != null) {
                        resultListener.onFailure("internal parsing error occurred.");
                    }
                    dismiss();
                    return true;
                }

                // The same state value that createView put into the login URL.
                String state = getArguments().getString(KEY_TPA_STATE);

                ToyLog.d("state : " + state);

                if (resultListener != null) {
                    resultListener.onSuccess(tokenValue, state);
                }
                // The callback runs before dismiss, while the dialog is still showing.
                dismiss();
                return true;
            }

            // Links without the completion prefix load normally.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Called only from onBackPressed, which the close button also calls; success and failure
     * dismissals do not call it.
     */
    public interface WebTPACloseCallback {
        void onClose();
    }

    /**
     * Each completion link leads to one call on this interface, onSuccess or onFailure, followed
     * by dismiss.
     */
    public interface WebTPACallback {
        void onSuccess(@NonNull String token, @NonNull String state);
        void onFailure(@NonNull String message);
    }
}
