/*
 * Opens URLs in a browser's Custom Tab through a lazily created singleton.
 * getCustomTabBrowserPackage looks through the apps that can view the URL and keeps general
 * http/https browsers that also offer the Custom Tabs service. Among those, it prefers the default
 * VIEW handler. showCustomTab adds a scheme to the URL when needed. With no suitable browser it
 * shows an alert and reports an error; otherwise it launches the tab for a result and reports
 * success when the callback fires.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Iterator;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCustomTabs {
    private static final int   REQUEST_CODE_PLCC_BROWSER = 50425;
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    /**
     * The nested holder creates the instance on the first getInstance call, and JVM class
     * initialisation keeps that creation thread-safe.
     */
    private static class LazyHolder {
        private static final NXPCustomTabs instance = new NXPCustomTabs();
    }

    public static NXPCustomTabs getInstance() {
        return LazyHolder.instance;
    }

    /**
     * A handler counts as a full browser only when its filter has ACTION_VIEW, CATEGORY_BROWSABLE,
     * no authorities, and both http and https among its schemes. The filter is filled in because
     * the caller always queries with GET_RESOLVED_FILTER.
     */
    private boolean isFullBrowser(ResolveInfo resolveInfo) {
        // 기본 Browser인지 판별하기 위해 Intent Filter check를 진행합니다.
        if (resolveInfo.filter.hasAction(Intent.ACTION_VIEW) &&
                resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE) &&
                resolveInfo.filter.schemesIterator() != null) {

            // A browser has no data authorities, so ignore any handler that has one.
            if (resolveInfo.filter.authoritiesIterator() != null)
                return false;

            Iterator<String> schemeIter = resolveInfo.filter.schemesIterator();
            boolean supportsHttp = false;
            boolean supportsHttps = false;

            while (schemeIter.hasNext()) {
                String scheme = schemeIter.next();
                supportsHttp |= SCHEME_HTTP.equals(scheme);
                supportsHttps |= SCHEME_HTTPS.equals(scheme);
                // The method returns as soon as both schemes have been seen. A filter that lists
                // only https runs to the end of the loop and returns false.
                if (supportsHttp && supportsHttps) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A package supports Custom Tabs when it exposes a service for the CustomTabsService action.
     */
    private boolean isSupportCustomTab(PackageManager packageManager, String packageName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage(packageName);
        return (packageManager.resolveService(serviceIntent, 0) != null);
    }

    @Nullable
    public String getCustomTabBrowserPackage(@NonNull Context context, @NonNull String url) {
        PackageManager packageManager = context.getPackageManager();
        // From Android M on, MATCH_ALL is added so the query lists every handler, not only the
        // default ones.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER : PackageManager.GET_RESOLVED_FILTER;
        final Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Get default VIEW intent handler.
        ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(activityIntent, flags);

        // If the default handler qualifies, it is returned at once. Otherwise the last qualifying
        // candidate wins: with qualifying browsers A then B and a default that is neither, B is
        // returned. The result is null when no browser qualifies.
        String packageName = null;

        //Choose the browser
        for (ResolveInfo info : resolvedActivityList) {
            if (isFullBrowser(info)) {
                String candidatePackageName = info.activityInfo.packageName;
                if (isSupportCustomTab(packageManager, candidatePackageName))
                    if (candidatePackageName.equals(defaultViewHandlerPackageName)) {
                        return defaultViewHandlerPackageName;
                    } else {
                        packageName = candidatePackageName;
                    }
            }
        }

        return packageName;
    }

    public void showCustomTab(@NonNull Activity activity, @NonNull String url, @Nullable NPListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        String customTabsPackage = getCustomTabBrowserPackage(activity, url);
        // With no suitable browser, the user sees an alert whose confirm button has no click
        // listener. The listener receives the not-supported error code with the same message.
        if (NXStringUtil.isNullOrEmpty(customTabsPackage)) {
            String message = localeManager.getString(R.string.npres_url_call_settings_browser_not_found);

            final NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setPositiveButton(
                            localeManager.getString(R.string.confirm),
                            null
                    ).create().show();

            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.getCode(), message));
            }

            return;
        }

        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder()
                .build();
        tabsIntent.intent.setPackage(customTabsPackage);
        tabsIntent.intent.setData(Uri.parse(url));

        // The callback is registered under the fixed request code before the launch. Any result
        // for that code, whatever its resultCode or data, gives the listener a default
        // NXToyResult.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_CODE_PLCC_BROWSER, (
                 (requestCode, resultCode, data) -> {
                     if (listener != null) {
                         listener.onResult(new NXToyResult());
                     }
                }));
        activity.startActivityForResult(tabsIntent.intent, REQUEST_CODE_PLCC_BROWSER);
    }

    private NXPCustomTabs() {
    }

}
