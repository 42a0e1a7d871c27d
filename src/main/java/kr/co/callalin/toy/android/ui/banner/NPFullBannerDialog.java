/*
 * Shows a list of banners one at a time in an NXPBannerView with an attached WebView, and sends
 * TOY_Banner logs for finished page loads, clicks, closes and "don't show today" choices.
 * setBannerInfoList and setGroupCode must be called before activityCreated, because loadNextBanner
 * reads the list without a null check. createView builds the view and its listeners. Each close,
 * from the close button or from back, logs, advances currentBannerIdx and loads the next banner,
 * and after the last banner it dismisses through NXBannerManager. On a configuration change the
 * view is rebuilt around the same WebView and its saved view values.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NPFullBannerDialog extends NPDialogBase {

    public static final String TAG = "NPFullBannerDialog";
    /**
     * Compared with the raw landType number in loadNextBanner to hide the action button.
     */
    private static final int WORK_ON_BTN_TYPE_NONE = 2;

    private NXPBannerView bannerView;
    /**
     * Index into bannerList of the banner on screen. createView resets it to 0, and only
     * onBackPressed moves it forward.
     */
    private int currentBannerIdx;
    private int groupCode;
    private NXBannerManager bannerManager;
    private List<NXToyBanner> bannerList;

    /**
     * JavaScript is enabled. Wide viewport with overview mode scales the page to the view width,
     * and the transparent background lets the banner view show through.
     */
    private WebView createBannerWebView(final NXPWebViewClientInterface webviewClientIntetface) {
        final WebView webView = new WebView(getActivity());
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new NXPBannerWebViewClient(webviewClientIntetface));
        webView.setBackgroundColor(Color.TRANSPARENT);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return webView;
    }

    @NonNull
    private Map<String, Object> getBannerNXLogDefaultSet() {
        final Map<String, Object> bannerNXLogSet = new HashMap<>();

        final NXToyBanner banner;
        // Returns an empty map when the list is missing or the index has run past its end, so a
        // late page callback cannot index out of range.
        if (bannerList == null || bannerList.size() <= currentBannerIdx) {
            banner = null;
        } else {
            banner = bannerList.get(currentBannerIdx);
        }

        if (banner == null) {
            return bannerNXLogSet;
        }

        // groupCode is logged as a string, for example 7 becomes "7"; bannertype is always the
        // literal "banner".
        bannerNXLogSet.put("placementid", String.valueOf(groupCode));
        bannerNXLogSet.put("bannerid", banner.sn);
        bannerNXLogSet.put("bannername", banner.bannerName);
        bannerNXLogSet.put("bannertype", "banner");

        return bannerNXLogSet;
    }

    /**
     * Picks the logged link value by land type. OPEN_URL, WEB_VIEW, NOTICE and SURVEY log landURL,
     * META logs landInfo, and COMMUNITY logs a JSON object holding the community and thread ids.
     * NONE and any other type log null.
     */
    private String getLinkValue(final NXToyBanner toyBanner) {
        final String landInfo;
        switch (NXToyBanner.NXToyBannerLandType.valueOf(toyBanner.landType)) {
            case OPEN_URL:
            case WEB_VIEW:
            case NOTICE:
            case SURVEY:
                landInfo = toyBanner.landURL;
                break;
            case META:
                landInfo = toyBanner.landInfo;
                break;
            case COMMUNITY:
                final Map<String, Object> communityGroupMap = new HashMap<>();
                communityGroupMap.put("communityid", toyBanner.community.communityId);
                communityGroupMap.put("threadid", toyBanner.community.threadId);
                landInfo = NXJsonUtil.toJsonString(communityGroupMap);
                break;
            case NONE:
            default:
                landInfo = null;
                break;
        }
        return landInfo;
    }

    private void loadNextBanner() {

        // The caller must keep currentBannerIdx inside bannerList; onBackPressed checks this
        // before calling.
        final NXToyBanner banner = bannerList.get(currentBannerIdx);

        // The action button is hidden when the banner has no button text or its landType equals
        // WORK_ON_BTN_TYPE_NONE.
        if (NXStringUtil.isNull(banner.buttonText) || banner.landType == WORK_ON_BTN_TYPE_NONE) {
            bannerView.setWorkOnButtonVisibility(View.GONE);
        } else {
            bannerView.setWorkOnButtonText(banner.buttonText);
            bannerView.setWorkOnButtonVisibility(View.VISIBLE);
        }

        // The checkbox is unchecked for each new banner, so a tick on one banner does not appear
        // on the next.
        bannerView.setChecked(false);
        bannerView.loadUrl(banner.imgURL, currentBannerIdx);
    }


    /**
     * The theme goes into the arguments under "android:theme"; the banner list and group code are
     * set separately after creation.
     */
    public static NPFullBannerDialog newInstance(final Activity activity) {
        final NPFullBannerDialog frag = new NPFullBannerDialog();
        final Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        frag.setArguments(args);
        return frag;
    }


    private void sendBannerNXLog(final String logJson) {
        NXLog.getInstance().sendNXLog("TOY_Banner", logJson);
    }

    private void sendButtonClickedBannerNXLog(final NXToyBanner banner) {
        final Map<String, Object> nxLogMap = getBannerNXLogDefaultSet();
        final String linkType;
        // OPEN_URL is logged as "browser". Any other type logs its enum name lower-cased with
        // underscores removed, so WEB_VIEW becomes "webview".
        if (banner.landType == NXToyBanner.NXToyBannerLandType.OPEN_URL.getValue()) {
            linkType = "browser";
        } else {
            linkType =
                    NXToyBanner.NXToyBannerLandType.valueOf(banner.landType).name().replaceAll("_", "")
                            .toLowerCase();
        }
        nxLogMap.put("linktype", linkType);
        nxLogMap.put("linkvalue",getLinkValue(banner));
        sendBannerNXLog(NXJsonUtil.toJsonString(nxLogMap));
    }

    /**
     * Sends exactly one close log: "donotshowtoday" through sendDoNotShowToday when the box is
     * checked, otherwise "closebutton".
     */
    private void sendCloseBannerNXLog() {
        final Map<String, Object> nxLogMap = getBannerNXLogDefaultSet();
        sendDoNotShowToday();
        if (bannerView.isCheckedDontShowToday()) {
            return;
        }
        nxLogMap.put("linktype", "closebutton");
        sendBannerNXLog(NXJsonUtil.toJsonString(nxLogMap));
    }

    private void sendDoNotShowToday() {
        if (!bannerView.isCheckedDontShowToday()) {
            return;
        }
        final Map<String, Object> nxLogMap = getBannerNXLogDefaultSet();
        nxLogMap.put("linktype", "donotshowtoday");
        sendBannerNXLog(NXJsonUtil.toJsonString(nxLogMap));
    }

    @Override
    protected void activityCreated() {
        loadNextBanner();
    }

    /**
     * Ends the whole dialog at once, unlike onBackPressed. It logs only a checked "don't show
     * today" choice, not a close.
     */
    public void closeBanner() {
        sendDoNotShowToday();
        dismiss();
    }

    @Override
    public View createView() {
        // With the index reset here, a rebuilt view starts at the first banner unless the caller
        // restores the index, as onConfigurationChanged does.
        currentBannerIdx = 0;
        bannerManager = NXBannerManager.getInstance();

        final NXToyLocaleManager localeManager =
                NXToyLocaleManager.getInstance(applicationContext);
        final String dontShowToday =
                localeManager.getString(R.string.dont_show_today);

        bannerView = (NXPBannerView) View
                .inflate(applicationContext, R.layout.nxp_banner_view, null);

        bannerView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(final View view) {
                // The close button goes through onBackPressed, so both paths log and advance in
                // the same way.
                onBackPressed();
            }
        });

        bannerView.setOnBannerClickListener(new NXPBannerView.NXPBannerClickListener() {
            @Override
            public void onClick(final int bannerIndex, final int selectBtn) {
                // Only negative indices are rejected here; an index at or beyond the list size
                // would throw on get.
                if (bannerIndex < 0) {
                    ToyLog.d("key is invalid banner key:" + bannerIndex);
                    return;
                }

                NXToyBanner band = bannerList.get(bannerIndex);
                // Clicks on banners with land type NONE send no log and make no manager call.
                if(band.landType == NXToyBanner.NXToyBannerLandType.NONE.getValue()){
                    return;
                }

                // selectBtn 0 becomes 1 for clickBanner, and every other value becomes 0.
                boolean haveWorkOnBtn = selectBtn == 0;
                sendButtonClickedBannerNXLog(bannerList.get(bannerIndex));
                bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerList.get(bannerIndex), haveWorkOnBtn ? 1 : 0);
            }
        });

        bannerView.setOnCheckBoxChangeListener(new NXPBannerView.NXPBannerCheckBoxChangeListener() {
            @Override
            public void onChangeCheckBox(final boolean isChecked) {
                // Guards against checkbox changes after the index has moved past the last banner.
                if (currentBannerIdx >= bannerList.size()) {
                    ToyLog.d(
                            "banner currentIndex is invalid  curIndex:" + currentBannerIdx
                                    + "  , bannerSize:" + bannerList
                                    .size());
                    return;
                }

                // Checking stores the current date as yyyyMMdd against the banner's sn. Unchecking
                // stores an empty string for the same sn.
                if (isChecked) {
                    bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn,
                            NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
                } else {
                    bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
                }
            }
        });

        bannerView.setCheckBoxButtonText(dontShowToday);

        // bannerView is passed as the client interface, so it receives the WebView's page
        // callbacks.
        final WebView webView = createBannerWebView(bannerView);
        bannerView.addBannerWebView(webView);

        return bannerView;
    }


    @Override
    public synchronized void onBackPressed() {
        sendCloseBannerNXLog();
        currentBannerIdx++;
        if (currentBannerIdx < bannerList.size()) {
            loadNextBanner();
            return;
        }

        bannerManager.dismissBannerDialog(getDialog());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // The WebView is detached from the old view so that the same instance, page and all, can
        // move into the rebuilt one.
        final WebView webView = bannerView.removeBannerWebView();

        // Saves the values of the views listed by getBackupResouceIdList; they are written back
        // after setContentView because the freshly inflated view starts empty.
        final List<NXPUIBackupUtil.ViewData> backupViewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, bannerView
                .getBackupResouceIdList());

        // createView resets currentBannerIdx to 0 and installs a fresh WebView. The index is
        // restored and the fresh WebView is replaced by the detached one before the banner key
        // is set.
        final int bannerIdx = currentBannerIdx;
        bannerView = (NXPBannerView) createView();
        currentBannerIdx = bannerIdx;
        bannerView.removeBannerWebView();
        bannerView.addBannerWebView(webView);
        bannerView.setBannerKey(currentBannerIdx);

        dialog.setContentView(bannerView);

        NXPUIBackupUtil.restoreViewDataToDialog(dialog, backupViewDataList);
    }


    public void setBannerInfoList(final List<NXToyBanner> bannerInfoList){
        this.bannerList = bannerInfoList;
    }

    public void setGroupCode(final int groupCode) {
        this.groupCode = groupCode;
    }

    /**
     * Forwards WebView callbacks to the interface. With no interface set, no page-finished log is
     * sent and URL overriding falls back to the WebViewClient default.
     */
    private class NXPBannerWebViewClient extends WebViewClient {

        private NXPWebViewClientInterface webViewClientInterface;

        public NXPBannerWebViewClient(final NXPWebViewClientInterface webViewClientInterface) {
            this.webViewClientInterface = webViewClientInterface;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (webViewClientInterface != null) {
                // Each finished page sends a log carrying only the default fields, with no
                // linktype.
                sendBannerNXLog(NXJsonUtil.toJsonString(getBannerNXLogDefaultSet()));
                webViewClientInterface.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (webViewClientInterface != null) {
                webViewClientInterface.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                final String description,
                final String failingUrl) {
            if (webViewClientInterface != null) {
                webViewClientInterface.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            if (webViewClientInterface != null) {
                return webViewClientInterface.shouldOverrideUrlLoading(webView, url);
            }

            return super.shouldOverrideUrlLoading(webView, url);
        }

    }

}
