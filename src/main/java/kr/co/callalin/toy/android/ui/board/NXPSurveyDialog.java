/*
 * Shows a survey page in a full-screen web dialog that clears all cookies when its web view is set
 * up and exposes a JavaScript bridge named NXLiveApp. When the page calls getUniqueID, the bridge
 * collects the advertising id, the session user id and numeric id, and OS details. It then calls
 * the page's setUniqueID function on the web view's thread.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPSurveyDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NXPSurveyNPDialog";

    private static final String SURVEY_INTERFACE_NAME = "NXLiveApp";

    @Override
    public String getDialogName() {
        return "survey";
    }

    /**
     * Only the theme and the JSON web info go into the arguments; unlike the offerwall dialog, no
     * title or orientation is stored.
     */
    public static NXPSurveyDialog newInstance(Activity activity, NXPWebInfo info) {
        final NXPSurveyDialog dialog = new NXPSurveyDialog();
        final Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(info));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // Text zoom is fixed after super.createView, which is expected to have created
        // currentWebView.
        currentWebView.getSettings().setTextZoom(100);
        return view;
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public void initContent(Dialog dialog) {
        super.initContent(dialog);
        // The bridge is added after the base content setup, using the current web view.
        currentWebView.addJavascriptInterface(new NXPSurveyBannerInterface(currentWebView), SURVEY_INTERFACE_NAME);
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);
        // Passing null clears the cookies without a completion callback, so each survey starts
        // without cookies left by earlier pages.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private class NXPSurveyBannerInterface {

        /**
         * Held weakly so the bridge object does not keep the web view alive after the dialog goes
         * away.
         */
        private final WeakReference<WebView> currentWebView;

        public NXPSurveyBannerInterface(WebView currentWebView) {
            this.currentWebView = new WeakReference<>(currentWebView);
        }

        private void injectScript(final String script) {
            if (currentWebView.get() == null) {
                return;
            }
            // Bridge methods are not called on the UI thread, while evaluateJavascript must run
            // there, so the call is posted to the view.
            currentWebView.get().post(() -> currentWebView.get().evaluateJavascript(script, null));
        }

        @JavascriptInterface
        public void getUniqueID() {
            String advertisingId = NXToyCommonPreferenceController.getInstance().getAdvertisingId();
            boolean isLimitAdTracking = NXAdsUtil.isLimitAdTrackingEnabled(applicationContext);

            // An advertising id equal to this fixed value, or limited ad tracking, is sent as an
            // empty string.
            if ("00000000-0000-0000-0000-000000000000".equals(advertisingId) || isLimitAdTracking) {
                advertisingId = "";
            }
            NXToySession session = NXToySessionManager.getInstance().getSession();
            long nexonPrincipalId = session.getNexonSn();

            String id = NXStringUtil.getOrEmpty(session.getUserId());
            // A numeric id of 0 is sent as an empty string rather than "0".
            String nexonSn = nexonPrincipalId != 0 ? String.valueOf(nexonPrincipalId) : "";

            final NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
            JSONObject submitInfo = new JSONObject();

            try {
                // The OS entry is the preference OS name followed by the Android release in
                // parentheses.
                submitInfo.put("os", preference.getOs() + "(" + Build.VERSION.RELEASE + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The call passes three single-quoted strings and the JSON object as a literal, giving
            // setUniqueID('ad','user','sn',{"os":...}).
            final String scriptToInject = "javascript:setUniqueID('" + advertisingId + "','" + id + "','" + nexonSn + "'," + submitInfo + ")";
            injectScript(scriptToInject);
        }
    }
}
