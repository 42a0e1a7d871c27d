/*
 * Static helpers that drive an NXPWeb through plain strings. JSON text is decoded with NXJsonUtil
 * into NXPWebSettings or NXPWebURLRequest and forwarded to the matching NXPWeb method, and
 * settings are returned as JSON text. Most methods return quietly on a null NXPWeb, and parse
 * failures are logged and swallowed rather than thrown. create yields the NXPWeb that every other
 * method takes. The request paths point all of the request's scheme actions at one listener before
 * loading or showing.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;

public class NXPWebJNISupport {
	
	/**
	 * Returns false for a null instance, so callers get an answer even without a created NXPWeb.
	 */
	public static boolean canGoBack(NXPWeb nxpWeb) {
        if (nxpWeb == null) {
            return false;
        } else {
            return nxpWeb.canGoBack();
        }
    }

    public static void close(NXPWeb nxpWeb) {
        if (nxpWeb != null) nxpWeb.close();
    }

    /**
     * A blank or unparsable settings string leaves webSettings null, and NXPWeb.create is still
     * called with that null, so bad JSON does not stop creation.
     */
    public static NXPWeb create(String webSettingsString) {
        NXPWebSettings webSettings = null;
        if (NXStringUtil.isNotNull(webSettingsString)) {
            try {
                webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
            } catch (Exception e) {
                ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
                e.printStackTrace();
            }
        }

        return NXPWeb.create(webSettings);
    }

    /**
     * Returns null when the instance is null, when it has no settings, or when serialization
     * throws; otherwise it returns the settings as JSON text.
     */
    public static String getWebSettings(NXPWeb nxpWeb) {
        if (nxpWeb == null) return null;

        NXPWebSettings webSettings = nxpWeb.getWebSettings();

        String webSettingsString = null;
        if (webSettings != null) {
            try {
                webSettingsString = NXJsonUtil.toJsonString(webSettings);
            } catch (Exception e) {
                ToyLog.d("Failed to convert webSettings to json string : " + webSettings);
                e.printStackTrace();
            }
        }
        return webSettingsString;
    }

    public static void goBack(NXPWeb nxpWeb) {
        if (nxpWeb != null) nxpWeb.goBack();
    }

    public static void loadRequest(NXPWeb nxpWeb, String requestString, NXPWebSchemeActionListener schemeActionListener) {
        if (nxpWeb == null || NXStringUtil.isNull(requestString)) return;

        NXPWebURLRequest request = null;
        if (NXStringUtil.isNotNull(requestString)) {
            try {
                request = NXJsonUtil.fromObject(requestString, NXPWebURLRequest.class);
            } catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + requestString);
                e.printStackTrace();
            }
        }

        // A parse failure ends the call here, so nothing is loaded.
        if (request == null) return;

        // Each scheme key keeps its name but gets a new NXPSchemeAction bound to the one listener,
        // so every scheme reaches the same callback. With a null listener or no map, the decoded
        // actions stay as they were. Only existing keys are written, so the key set does not
        // change during the loop.
        Map<String, NXPSchemeAction> schemeActions = request.getSchemeActions();
        if (schemeActions != null && schemeActionListener != null) {
            for (String scheme : schemeActions.keySet()) {
                schemeActions.put(scheme, new NXPSchemeAction(scheme, schemeActionListener));
            }
        }

        nxpWeb.load(request);
    }

    public static void loadUrl(NXPWeb nxpWeb, String url) {
        if (nxpWeb == null || NXStringUtil.isNull(url)) return;

        nxpWeb.load(url);
    }

    public static void setCloseListener(NXPWeb nxpWeb, NPCloseListener closeListener) {
        if (nxpWeb != null) nxpWeb.setCloseListener(closeListener);
    }

    public static void setOnFinishedLoadingListener(NXPWeb nxpWeb, NXPWebListener webListener) {
        if (nxpWeb != null) nxpWeb.setOnFinishedLoadingListener(webListener);
    }

    public static void setOnReceivedErrorListener(NXPWeb nxpWeb, NXPWebListener webListener) {
        if (nxpWeb != null) nxpWeb.setOnReceivedErrorListener(webListener);
    }

    public static void setOnStartedLoadingListener(NXPWeb nxpWeb, NXPWebListener webListener) {
        if (nxpWeb != null) nxpWeb.setOnStartedLoadingListener(webListener);
    }

    /**
     * Unlike create, a blank or unparsable string changes nothing here: the current settings are
     * kept.
     */
    public static void setWebSettings(NXPWeb nxpWeb, String webSettingsString) {
        if (nxpWeb == null || NXStringUtil.isNull(webSettingsString)) return;

        NXPWebSettings webSettings = null;
        try {
            webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
        } catch (Exception e) {
            ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
            e.printStackTrace();
        }

        if (webSettings != null) {
            nxpWeb.setWebSettings(webSettings);
        }
    }

    /**
     * Unlike loadRequest, a blank or unparsable request string does not stop the call: show is
     * still invoked, with a null request.
     */
    public static void showWithRequest(NXPWeb nxpWeb, Activity activity, String requestString,
                                       NXPWebSchemeActionListener schemeActionListener) {
        if (nxpWeb == null || activity == null) return;

        NXPWebURLRequest request = null;
        if (NXStringUtil.isNotNull(requestString)) {
            try {
                request = NXJsonUtil.fromObject(requestString, NXPWebURLRequest.class);
            } catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + requestString);
                e.printStackTrace();
            }
        }

        // Same rewiring as in loadRequest, applied only when a request was decoded.
        if (request != null) {
            Map<String, NXPSchemeAction> schemeActions = request.getSchemeActions();
            if (schemeActions != null && schemeActionListener != null) {
                for (String scheme : schemeActions.keySet()) {
                    schemeActions.put(scheme,
                            new NXPSchemeAction(scheme, schemeActionListener));
                }
            }
        }

        nxpWeb.show(activity, request);
    }

    /**
     * Only the instance is null-checked; activity and url pass through as given.
     */
    public static void showWithUrl(NXPWeb nxpWeb, Activity activity, String url) {
        if (nxpWeb != null) nxpWeb.show(activity, url);
    }
}
