package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPNXComWebDialog extends NPDialogBase {
    public static final String TAG = "NPNXComWebDialog";
    public static final String KEY_APPCRYPT = "appcrypt";
    public static final String KEY_SESSION = "session";
    /**
     * Bundle key under which the success branch stores the link text after the first '?'; the
     * popup handler reads it back from a child dialog's result.
     */
    public static final String KEY_RESULT = "NXComResult";
    public static final String EMAIL = "email";
    public static final String BIRTHDAY = "birtyday";
    public static final String NICKNAME = "nickname";

    /**
     * Receives close and success reports from NXJoinWebViewClient. It stays null unless
     * setResultListener is called, and each use copies it to a local and checks for null first.
     */
    protected NPAuthListener resultListener;
    protected WebView webview;
    /**
     * Cleared after its first call in onDismiss, so a listener that is set once is notified at
     * most once.
     */
    protected OnCloseListener closeListener;

    private int serviceATLLevel = 0;

    /**
     * Installs the link-intercepting client and a chrome client, then enables JavaScript, which
     * the javascript: URLs loaded by onBackPressed and by the popup handler depend on. Must run
     * after createView has created the WebView; each init method calls it before loading.
     */
    private void initWebView() {
        // The locale is read once here and captured for the alert dialog's button text.
        final String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        webview.setWebViewClient(new NXJoinWebViewClient(getActivity()));
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Below API 21 the page's alert is shown in the library's own dialog. Returning
                // true tells WebView the app will answer it, so both the yes button and cancelling
                // call confirm, or the page's script would stay blocked. From API 21 on, WebView's
                // default handling runs.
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
                // Same split as onJsAlert. Yes confirms, while no and cancelling both cancel, so
                // the page's confirm() returns true only after yes.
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
        // Wide viewport plus overview mode lays the page out at its viewport width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

    }



    public static NPNXComWebDialog newInstance(Activity activity) {
        NPNXComWebDialog f = new NPNXComWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        f.setArguments(args);
        return f;
    }

    /**
     * Splits on '&' and then on '=', keeping the value of each pair that splits into exactly two
     * parts, in order, and dropping the keys. For example "callbackfunc=cb&a=1&flag" gives
     * ["cb","1"], because "flag" has no '='. A pair such as "a=" or "a=b=c" is also dropped, since
     * its split gives one or three parts.
     */
    public static ArrayList<String> parseQueryString(String queryString) {
        ArrayList<String> list = new ArrayList<String>();

        String[] array = queryString.split("&");
        for (String str : array) {
            String[] temp = str.split("=");
            if (temp.length == 2) {
                list.add(temp[1]);
            }
        }

        return list;
    }

    @Override
    public View createView() {
        // Sets the layout on the Dialog itself and adds the WebView in code at full size inside
        // the container. Subclasses call this before any init method, because the WebView only
        // exists after this line.
        Dialog dialog = getDialog();
        dialog.setContentView(R.layout.nxp_common_web);
        FrameLayout container = dialog.findViewById(R.id.webViewContainer);
        webview = new WebView(getActivity());
        webview.setBackgroundResource(R.color.nxp_color_common_webview_background);
        container.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //back버튼은 노출하지 않음
        Button btnBack = (Button) dialog.findViewById(R.id.btnBack);
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        btnBack.setVisibility(View.INVISIBLE);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        // dismiss also triggers onDismiss and, through it, the close listener.
        btnClose.setOnClickListener(new NXClickListener() {

            @Override
            public void onSwallowClick(View v) {
                dismiss();
            }
        });

        return getView();

    }

    public String loadingMessage() {
        return getString(R.string.progress_loading);
    }

    public void initNXAuth() {
        initWebView();
        // The appcrypt argument is appended to the query string as stored, with no URL encoding.
        String url = "https://member.portal.example/mobile/verify/realname.aspx?pagetype=2&appcrypt=" + getArguments().getString(KEY_APPCRYPT, "");
        webview.loadUrl(url);
    }

    public void initNXJoinAuth(String url,String postdata) {
        initWebView();
        // getBytes uses the platform default charset. postdata must not be null, or this call
        // throws.
        webview.postUrl(url,postdata.getBytes());
    }

    public void initSearchID() {
        initWebView();
        String url = "https://member.portal.example/mobile/find/findid.aspx?pagetype=2";
        webview.loadUrl(url);
    }

    public void initSearchPW() {
        initWebView();
        String url = "https://member.portal.example/mobile/find/findpwd.aspx?pagetype=2";
        webview.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        // Back does not close the dialog; instead it calls a back function defined by the loaded
        // page, so the page decides what back does.
        webview.loadUrl("javascript:MFW.Back();");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (closeListener != null) {
            closeListener.onClose();
            // Nulling the listener after the call means a second dismiss notifies no one.
            closeListener = null;
        }
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    public class NXJoinWebViewClient extends WebViewClient {
        private String authpopupPrefix = "nxp://authpopup/?openurl=";
        private String webviewClosePrefix = "nxp://webviewclose";
        private String authSuccessPrefix = "nxp://authsuccess/?callbackfunc=";
        private String userverifySuccessPrefix = "nxp://realnamesuccess";

        /**
         * The Activity that the child popup dialog is built with and shown on.
         */
        private Activity activity;

        public NXJoinWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each page start shows the shared progress dialog, and each finish or error hides it.
            // The isShowing checks keep redirects from showing it twice or dismissing it twice.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Log.e("EEE", url);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!progressDialog.isShowing())
                progressDialog.show();

            Log.e("SSS", url);

            super.onPageStarted(view, url, favicon);


        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Log.e("ERROR", "" + errorCode + " " + description + " " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("TTT", url);
            // The text after the prefix is a URL whose query string is the POST body. For a query
            // of "page?x=1&protocol=webkit", openUrl becomes "page?protocol=webkit" and postData
            // becomes "x=1&".
            if (url.startsWith(authpopupPrefix)) {
                String query = url.replace(authpopupPrefix, "");
                int questionPos = query.indexOf("?");
                // The query must contain a '?': otherwise indexOf returns -1 and substring(0, -1)
                // throws.
                String openUrl = query.substring(0, questionPos) + "?" + "protocol=webkit";
                String postData = query.substring(questionPos + 1).replace("protocol=webkit", "");

                Log.e("TTT2", openUrl);
                Log.e("TTT3", postData);

                // The child dialog receives the whole query as its URL, and its own client reports
                // back through the listener set below.
                NPNXComSignUpUserAuthWebDialog signUpUserAuthWebDialog = NPNXComSignUpUserAuthWebDialog.newInstance(activity, query, postData);
                signUpUserAuthWebDialog.setResultListener(new NPAuthListener() {
                    @Override
                    public void onResult(int resultCode, String detail, Bundle args) {
                        // Non-success results are ignored, and this dialog stays open.
                        if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                            String nxcomResult = args.getString(KEY_RESULT);

                            // The child's close link reports success with an empty Bundle, so this
                            // branch dismisses this dialog as well.
                            if (NXStringUtil.isNullOrEmpty(nxcomResult)) {
                                dismiss();
                                return;
                            }

                            Log.e("PAPA", nxcomResult);
                            // The first value names the page function, and the rest become quoted
                            // string arguments. For "callbackfunc=cb&a=1&b=2" the script is
                            // "javascript:cb('1','2');".
                            ArrayList<String> commandInfo = parseQueryString(nxcomResult);
                            String script = "javascript:";

                            script += commandInfo.get(0) + "(";

                            for (int i = 1; i < commandInfo.size(); i++) {
                                script += "'";
                                // escape the argument so it cannot break out of the quoted string
                                script += commandInfo.get(i).replace("\\", "\\\\").replace("'", "\\'");
                                script += "'";
                                // Puts a comma between arguments but not after the last one.
                                if((i + 1) < commandInfo.size()) {
                                    script += ",";
                                }
                            }
                            script += ");";

                            // Loading a javascript: URL runs the call inside the currently loaded
                            // page.
                            webview.loadUrl(script);

                        }
                    }
                });

                signUpUserAuthWebDialog.showDialog(activity, "NPNXComSignUpUserAuthWebDialog");
                return true;
            } else if (url.startsWith(webviewClosePrefix)) {
                NPAuthListener listener = resultListener;
                if (listener != null) {
                    // The Bundle is empty, so a reader of KEY_RESULT gets null; the popup handler
                    // above treats that as a close.
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "close webview", new Bundle());
                }
                dismiss();
                return true;
            } else if (url.startsWith(authSuccessPrefix)) {
                int idtokenPos = url.indexOf('?') + 1;
                String idtoken = url.substring(idtokenPos);

                Bundle bundle = new Bundle();
                bundle.putString(KEY_RESULT, idtoken);
                NPAuthListener listener = resultListener;
                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", bundle);
                }
                // This branch does not return true here; it continues to the shared return below.
                dismiss();

            } else if (url.startsWith(userverifySuccessPrefix)) {

            }

            // Any other link gets WebView's default decision, which lets the WebView load it.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Called from onDismiss whenever the dialog goes away, whatever closed it.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
