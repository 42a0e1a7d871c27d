/*
 * Full-screen web dialog for the customer center page that hands the page device, locale and
 * account data and lets it call back into native code. initContent captures the session, locale
 * and country and registers the CustomerCenter JavaScript bridge. After each page load, the client
 * injects an npaInfo object whose getters return JSON built from that captured state by
 * getMetaInfo, getLanguage and getEmailAddress. The back button is hidden at the center's root
 * path. Files passed to uploadFile are read on a background task and inserted into the page as
 * hidden form fields.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NPCSDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NPCSDialog";

    /**
     * Argument key under which newInstance stores the caller's metadata, which getMetaInfo later
     * parses.
     */
    private static final String KEY_META_DATA = "metaData";

    /**
     * These three are set in initContent and read by the JSON getters that run after each page
     * load.
     */
    private NXToySession session;
    private String locale;
    private String country;

    /**
     * The injected sendExpiredTokenAction calls the bridge by this name, so registration and
     * script must use the same constant.
     */
    private static final String CS_INTERFACE_NAME = "CustomerCenter";

    private class NXPCustomerCenterInterface {
        @JavascriptInterface
        public void invokeNativeFunction() {
            // Called from page JavaScript, it opens the customer center URL through NXBoardManager
            // with the current session.
            NXBoardManager.openNcsUrl(getActivity(),  NXToySessionManager.getInstance().getSession());
        }
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebViewClient(){
            @Override
            public void checkCanGoBack(WebView view, String Url) {
                ToyLog.d("checkCanGoBack(). url:" + Url);

                try {
                    // Parsing is guarded, and if it throws, the checks below still run.
                    String path = Uri.parse(Url).getPath();
                    // At the root path the history is cleared so back cannot return to earlier
                    // pages, and the back button is hidden.
                    if ("/cc".equals(path)) {
                        view.clearHistory();

                        if (backButton != null)
                            backButton.setVisibility(View.INVISIBLE);

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ( backButton == null )
                    return;

                // With more than one stacked web view the back button is shown; otherwise it
                // follows the single view's own history.
                if ( webViewList.size() > 1) {
                    backButton.setVisibility( View.VISIBLE );
                } else {
                    ToyLog.d("CS dialog.canGoBack() :" + view.canGoBack());
                    if ( view.canGoBack() )
                        backButton.setVisibility( View.VISIBLE );
                    else
                        backButton.setVisibility( View.INVISIBLE );
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Each getter returns a JSON literal spliced straight into the script; for
                // example, with locale ko and country KR, getAcceptLanguage returns
                // {"language":"ko","country":"KR"}.
                String javascript = "javascript:" +
                    "npaInfo = { " +
                    "getInfoData: function() { return " + getMetaInfo() + "; }," +
                    "getAcceptLanguage: function() { return " + getLanguage() + "; }," +
                    "getEmailAddr: function() {return " + getEmailAddress() + "; }," +
                    "sendExpiredTokenAction: function() { " + CS_INTERFACE_NAME + ".invokeNativeFunction(); }" +
                    " }";

                evaluateJavascript( javascript );

                // Below Lollipop the script also defines toyClientJS.popImage, which forwards to a
                // window object named Android.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    javascript = "javascript:toyClientJS = { popImage: function(popupId) { return window.Android.open(popupId); } }";
                    evaluateJavascript( javascript );
                }

                ToyLog.d("url : " + url );
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links containing the report-file path are consumed so the web view never
                // navigates to them; the WebResourceRequest overload applies the same rule on API
                // 21 and later.
                if(url.contains("cs-page.example/cc/report/file/")){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(request.getUrl().toString().contains("cs-page.example/cc/report/file/")){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }

    @Override
    public void initContent(Dialog dialog) {

        final Activity activity = getActivity();
        final Context context = activity.getApplicationContext();

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

        session = NXToySessionManager.getInstance().getSession();
        locale = localeManager.getLocale().getLocaleCode();
        country = localeManager.getCountry().getCountryCode();

        // The bridge is registered on the current web view before the base setup runs.
        currentWebView.addJavascriptInterface(new NXPCustomerCenterInterface(), CS_INTERFACE_NAME);

        super.initContent(dialog);
    }

    private String getMetaInfo() {
        // LinkedHashMap keeps the keys in insertion order in the JSON output.
        Map<String, Object> mapForm = new LinkedHashMap<>();
        mapForm.put("language", locale);
        mapForm.put("country", country);
        mapForm.put("os", "Android " + android.os.Build.VERSION.RELEASE);
        mapForm.put("device", android.os.Build.MODEL);
        mapForm.put("sdk", "1.5.71");
        // Missing metadata defaults to an empty string; if the value is empty or fails to parse,
        // gameMetaInfo is sent as an empty string instead of an object.
        String gameMetaInfoString = getArguments().getString(KEY_META_DATA, "");
        Object gameData = null;
        if (NXStringUtil.isNotNull(gameMetaInfoString)) {
            try {
                gameData = NXJsonUtil.fromObject(gameMetaInfoString, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mapForm.put("gameMetaInfo", gameData == null ? "" : gameData);

        // If serialization throws, the empty string is returned.
        String form = "";
        try {
            form = NXJsonUtil.toJsonString(mapForm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return form;
    }

    private String getEmailAddress() {
        JSONObject jsonObject = new JSONObject();

        try {
            String emailId = session.getEmailId();

            // A null or blank email id becomes "", giving {"emailAddr":""}; an exception such as a
            // missing session is logged and the method returns "{}".
            if (!NXStringUtil.isNotBlank(emailId)) {
                emailId = "";
            }

            jsonObject.put("emailAddr", emailId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private String getLanguage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", locale);
            jsonObject.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected void uploadFile(String path, String elementId) {

        // The file is read off the main thread, and processResult receives the script on the main
        // thread through onPostExecute.
        new UploadFileTask(getActivity(), path, elementId, new UploadFileTaskListener() {
            @Override
            public void processResult(String result) {
                // A null result means the upload script could not be built.
                if (NXStringUtil.isNull(result)){
                    return;
                }

               // The dialog may have been dismissed or the activity stopped while the task ran, so
               // the script is evaluated only if neither happened.
               if (didDismiss || isNotRunningActivity()){
                   return;
               }

               evaluateJavascript(result);
            }
        }).execute();



    }

    private static class UploadFileTask extends AsyncTask<Void, Void, String> {
        /**
         * Held weakly so a pending task does not keep the activity alive; if the context has been
         * collected, doInBackground returns null.
         */
        private WeakReference<Context> weakContext;
        private String filePath;
        private String popupId;
        private UploadFileTaskListener listener;

        UploadFileTask(Context context, String filePath, String popupId, UploadFileTaskListener listener) {
            this.weakContext = new WeakReference<>(context);
            this.filePath = filePath;
            this.popupId = popupId;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // A missing path or element id ends the task with null, as do a failed URI conversion
            // and an empty file read.
            if (NXStringUtil.isNull(filePath) || NXStringUtil.isNull(popupId)) {
                return null;
            }

            Context context = weakContext.get();
            if (context == null) {
                return null;
            }

            File imageFile = null;
            try {
                imageFile = NXFileUtil.uriToFile(context, Uri.parse(filePath));
            } catch (Exception e) {
                ToyLog.d("failed uriToFile(" + filePath + ") : " + e.getMessage());
                e.printStackTrace();
                return null;
            }

            String imageString = NXFileUtil.fileToString(imageFile);
            if (NXStringUtil.isNull(imageString))
                return null;

            // Both values are HTML-escaped so quotes in the data or the file name cannot break out
            // of the value attributes.
            String html = "<input id='image' name='image_base64' type='text' style='display:none !important;' " +
                    "value='" + TextUtils.htmlEncode(imageString) + "' /> <input id='image-name' name='image_name' type='text' " +
                    "style='display:none !important;' value='" + TextUtils.htmlEncode(imageFile.getName()) + "' />";

            // JSONObject.quote turns popupId and the markup into escaped JavaScript string
            // literals; the script fills the element with that id through jQuery and then calls
            // the page's addImage on the hidden name field.
            return "javascript:$(document.getElementById(" + JSONObject.quote(popupId) + ")).html(" +
                    JSONObject.quote(html) + ");addImage($('#image-name'));";
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.processResult(result);
            }
        }
    }

    private interface UploadFileTaskListener{
        void processResult(String result);
    }

    @Override
    public String getDialogName() {
        return "customerCenter";
    }

    public static NPCSDialog newInstance(Activity activity, NXPWebInfo webInfo, String metaData){
        NPCSDialog dialog = new NPCSDialog();
        Bundle arguments = new Bundle();
        // The theme is stored under android:theme, and the web info is serialized to JSON under
        // web_info.
        arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        arguments.putString(KEY_META_DATA, metaData);
        arguments.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(arguments);
        return dialog;
    }
}
