/*
 * Presents a full-screen community dialog whose content comes from an NXToyGetCommunityResult
 * handed in through newInstance or the setters. createView inflates the NXPCommunityView and calls
 * fill. fill installs a CommunityViewAdapter, whose getContentView builds the home view and the
 * community web view and stores them in the dialog's homeView and communityWebView fields, which
 * the rest of the class reads. Banner and thread taps on the home view, and link callbacks from
 * the web view, end in handlePage, openBrowser or the banner click listener. communityPageLoaded
 * is shared by handlePage and onTabSelected and decides whether selecting the community tab loads
 * the main page.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityContentView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeViewBase;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityLinkHandler;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityRegionChangeListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityRegionChangeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityTabItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The community screen that NXPCommunityManager opens: a tab bar over the community home (its
 * banners and threads), the community's own web pages, and, where the community has several
 * regions, the region change view.
 * Links of this community (banners to a thread or board, thread rows, links inside its pages)
 * open in the community tab; links elsewhere open through NPAccount.showWeb; banners that land in
 * the game go to the banner click listener.
 */
public class NXPCommunityDialog extends NPDialogBase implements NXPCommunityLinkHandler, NXPTabBar.OnTabSelectedListener {
    /**
     * Also used as the screen name in the close result that close() builds.
     */
    public static final String TAG = "NXPCommunityDialog";

    /**
     * Path segments that getPageUrl appends after the community alias; the KEY_ constants below
     * are both the query parameter names and the metaData keys that fill reads.
     */
    static final String PAGE_THREAD = "thread";
    static final String PAGE_BOARD = "board";
    static final String KEY_THREAD_ID = "threadId";
    static final String KEY_BOARD_ID = "boardId";

    /** The tabs, in the order of their index (the tab bar's child order). */
    public enum NXPCommunityTab {
        HOME,
        COMMUNITY,
        REGION;

        /** The tab at an index, null for an index with no tab. */
        public static NXPCommunityTab valueOf(int index) {
            NXPCommunityTab[] tabs = values();
            return index >= 0 && index < tabs.length ? tabs[index] : null;
        }

        /** The index of a tab, -1 for none. */
        public static int indexOf(NXPCommunityTab tab) {
            // The ordinal matches the tab's position in getTabList, because that list adds tabs in
            // declaration order with REGION last and optional.
            return tab == null ? -1 : tab.ordinal();
        }
    }

    /**
     * Supplies the alias, community id, home data and region list; the adapter and getPageUrl read
     * its fields without null checks.
     */
    private NXToyGetCommunityResult communityInfo;
    /**
     * Only the boardId and threadId entries are read, to choose the first page; null or neither
     * key means the screen opens on home.
     */
    private Map<String, String> metaData;
    /**
     * Passed to setMaintenanceView when fill runs and again on each orientation change.
     */
    private HashMap<String, String> maintenanceInfo;
    private NPBannerClickListener bannerClickListener;
    private NPCloseListener closeListener;
    /**
     * Receives the community id chosen on the region view's confirm button, together with the
     * activity.
     */
    private NXPCommunityRegionChangeListener regionChangeListener;

    private NXPCommunityView communityView;
    /**
     * Set by the adapter when it builds HOME content and cleared by fill, so it is null until the
     * adapter has built the home view.
     */
    private NXPCommunityHomeViewBase homeView;
    private NXPCommunityWebView communityWebView;
    /**
     * True once the web view has been given any URL since the last fill; this stops the main page
     * from replacing a page opened by handlePage.
     */
    private boolean communityPageLoaded;

    public static NXPCommunityDialog newInstance(NXToyGetCommunityResult communityInfo, Map<String, String> metaData,
                                                 HashMap<String, String> maintenanceInfo) {
        NXPCommunityDialog dialog = new NXPCommunityDialog();
        Bundle args = new Bundle();
        // Only the full-screen theme goes into the arguments bundle; community info, meta data and
        // maintenance info are held in fields.
        args.putInt("android:theme", R.style.ToyDialogThemeFullScreen);
        dialog.setArguments(args);
        dialog.communityInfo = communityInfo;
        dialog.metaData = metaData;
        dialog.maintenanceInfo = maintenanceInfo;
        return dialog;
    }

    public void setBannerClickListener(NPBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setRegionChangeListener(NXPCommunityRegionChangeListener regionChangeListener) {
        this.regionChangeListener = regionChangeListener;
    }

    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        this.communityInfo = communityInfo;
    }

    public void setMaintenanceInfo(HashMap<String, String> maintenanceInfo) {
        this.maintenanceInfo = maintenanceInfo;
    }

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    /**
     * Builds the screen again from the community info now set (after a region change), in the
     * fragment's own view: a view put in its place would leave the fragment holding one no longer
     * shown, which it then takes as not visible (and the manager's close does not dismiss it).
     */
    public void restartDialog() {
        Dialog dialog = getDialog();
        // Nothing to rebuild before createView has run, or once the dialog or its activity is
        // gone; the call then returns quietly.
        if (dialog == null || isNotRunningActivity() || communityView == null) {
            return;
        }
        // Reuses the existing communityView and gives it a fresh adapter instead of inflating a
        // new view.
        fill(getActivity());
    }

    @Override
    public View createView() {
        communityView = (NXPCommunityView) View.inflate(getActivity(), R.layout.nxp_community_view, null);
        // The close button routes to close(), and tab changes come back to this dialog's
        // OnTabSelectedListener methods.
        communityView.setOnClickCloseListener(this::close);
        communityView.setOnTabSelectedListener(this);
        fill(getActivity());
        return communityView;
    }

    /** Fills the community view from the community info: its tabs, their contents, the maintenance view. */
    private void fill(Activity activity) {
        // Cleared so that a rebuild cannot reach views from the previous adapter; the new adapter
        // sets them again as it builds HOME and COMMUNITY content, and until then handlePage does
        // nothing.
        homeView = null;
        communityWebView = null;
        communityPageLoaded = false;

        communityView.setAdapter(new CommunityViewAdapter(activity));
        // Laid out for the orientation in effect now; onConfigurationChanged repeats this for each
        // later orientation.
        communityView.setMaintenanceView(maintenanceInfo, activity.getResources().getConfiguration().orientation);
        communityView.setBatchNotice(false, false, NXPCommunityTab.HOME);
        communityView.setSelectedTab(NXPCommunityTab.HOME);

        // A community opened for one board or thread shows that page first.
        if (metaData != null) {
            // boardId takes precedence over threadId when both are present; e.g. boardId "7" opens
            // <alias>/board?boardId=7 in the community tab, but only if the adapter has already
            // built the web view.
            if (NXStringUtil.isNotEmpty(metaData.get(KEY_BOARD_ID))) {
                handlePage(PAGE_BOARD, params(KEY_BOARD_ID, metaData.get(KEY_BOARD_ID)));
            } else if (NXStringUtil.isNotEmpty(metaData.get(KEY_THREAD_ID))) {
                handlePage(PAGE_THREAD, params(KEY_THREAD_ID, metaData.get(KEY_THREAD_ID)));
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a home view that implements NXPCommunityContentView is told about the new
        // orientation.
        if (homeView instanceof NXPCommunityContentView) {
            ((NXPCommunityContentView) homeView).setScreenOrientation(newConfig.orientation);
        }
        if (communityView != null) {
            // The maintenance view is rebuilt for the new orientation with the same maintenance
            // info.
            communityView.setMaintenanceView(maintenanceInfo, newConfig.orientation);
        }
    }

    private void close() {
        NXToyCloseResult closeResult = new NXToyCloseResult();
        closeResult.screenName = TAG;
        // With a close listener set, dismissing is left to that listener; without one, the dialog
        // dismisses itself.
        if (closeListener != null) {
            closeListener.onClose(closeResult);
        } else {
            dismiss();
        }
    }

    /** The community's URL for a page of it, with the page's parameters. */
    String getPageUrl(@NonNull String page, @NonNull Map<String, Object> params) {
        // Builds <community server URL>/<alias>[/<page>]?key=value; e.g. page "thread" with
        // threadId "42" gives …/<alias>/thread?threadId=42, and an empty page with no params gives
        // the community's main page.
        String base = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community);
        Uri.Builder builder = Uri.parse(base).buildUpon().appendPath(communityInfo.alias);
        if (!page.isEmpty()) {
            builder.appendPath(page);
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Values are decoded first because appendQueryParameter encodes them, so an already
            // encoded "a%20b" ends up as "a%20b" rather than "a%2520b"; a null value becomes an
            // empty parameter.
            builder.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : Uri.decode(param.getValue().toString()));
        }
        return builder.build().toString();
    }

    /**
     * A single-entry parameter map in the form that handlePage takes.
     */
    private static HashMap<String, Object> params(String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /** Where a banner's link goes, by its link type. */
    void onClickBanner(NXToyCommunityBanner banner) {
        if (banner == null) {
            return;
        }
        NXToyCommunityBanner.NXToyCommunityBannerLinkType linkType = NXToyCommunityBanner.NXToyCommunityBannerLinkType.valueOrNullOf(banner.linkType);
        // A link type that valueOrNullOf does not recognise, or a link value that
        // NXStringUtil.isNull rejects, makes the tap do nothing.
        if (linkType == null || NXStringUtil.isNull(banner.linkValue)) {
            return;
        }
        switch (linkType) {
            case WEB_LINK:
                // WEB_LINK leaves the community and goes through openBrowser.
                openBrowser(Uri.parse(banner.linkValue));
                break;
            case THREAD:
                // For THREAD and BOARD banners, linkValue is used as the id in the community page
                // URL.
                handlePage(PAGE_THREAD, params(KEY_THREAD_ID, banner.linkValue));
                break;
            case BOARD:
                handlePage(PAGE_BOARD, params(KEY_BOARD_ID, banner.linkValue));
                break;
            case META:
            // META and CUSTOM_VIEW both pass the raw linkValue to the game's listener; without a
            // listener the tap does nothing.
            case CUSTOM_VIEW:
                if (bannerClickListener != null) {
                    bannerClickListener.onClickBanner(banner.linkValue);
                }
                break;
            default:
                break;
        }
    }

    void onClickThread(NXToyCommunityThread thread) {
        if (thread != null) {
            // The numeric id is turned into text, e.g. 42 becomes "42", giving
            // …/<alias>/thread?threadId=42.
            handlePage(PAGE_THREAD, params(KEY_THREAD_ID, String.valueOf(thread.threadId)));
        }
    }

    @Override
    public void changeTab(NXPCommunityTab nxpCommunityTab) {
        // Has no effect before createView has assigned the community view.
        if (communityView != null) {
            communityView.setSelectedTab(nxpCommunityTab);
        }
    }

    @Override
    public void handlePage(@NonNull String deepLink, @NonNull HashMap<String, Object> dic) {
        // Without the community web view (not yet built by the adapter, or cleared by fill), the
        // request is dropped.
        if (communityWebView == null) {
            return;
        }
        communityWebView.load(getPageUrl(deepLink, dic));
        // Set before changeTab so that selecting the community tab does not load the main page
        // over this page in onTabSelected.
        communityPageLoaded = true;
        changeTab(NXPCommunityTab.COMMUNITY);
    }

    @Override
    public void openBrowser(Uri uri) {
        Activity activity = getActivity();
        // A detached fragment or a null URI ignores the request.
        if (activity == null || uri == null) {
            return;
        }
        NXPWebInfo webInfo = new NXPWebInfo(uri.toString());
        // Opens through NPAccount.showWeb with an empty title and no result listener.
        webInfo.setTitle("");
        NPAccount.getInstance(activity).showWeb(activity, webInfo, null);
    }

    @Override
    public void showCustomTabs(Activity activity, String url, NPListener listener) {
        // Delegates to the NXPCustomTabs singleton with the caller's activity and listener.
        NXPCustomTabs.getInstance().showCustomTab(activity, url, listener);
    }

    @Override
    public void showFailPage(@NonNull HashMap<String, Object> failInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Any object under "message" is shown through toString; without one, the localized generic
        // failure string is shown.
        Object message = failInfo.get("message");
        new NXPAlertDialog.Builder(activity)
                .setMessage(message != null ? message.toString()
                        : NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_request_failed))
                .create().show();
    }

    @Override
    public void onTabSelected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {
        // The community tab opened by the user shows the community's main page.
        if (communityTab == NXPCommunityTab.COMMUNITY && communityWebView != null && !communityPageLoaded) {
            // Loads the main page (empty page, no params) only when nothing has been loaded since
            // the last fill, so coming back to the tab after a deep link keeps that page.
            communityWebView.load(getPageUrl("", new HashMap<>()));
            communityPageLoaded = true;
        }
    }

    @Override
    public void onTabUnselected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {
    }

    @Override
    public void onTabReselected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {
    }

    /** Builds the tabs and their contents from the community info. */
    private class CommunityViewAdapter implements NXPCommunityView.NXPCommunityViewAdapter {
        /**
         * Used for inflating every tab and content view and for reading the orientation at build
         * time.
         */
        private final Activity activity;

        CommunityViewAdapter(Activity activity) {
            this.activity = activity;
        }

        private boolean hasRegions() {
            // Needs more than one entry: a null list or a single region gives no REGION tab.
            return communityInfo.regionChangeList != null && communityInfo.regionChangeList.size() > 1;
        }

        @Override
        public List<NXPCommunityTab> getTabList() {
            // HOME and COMMUNITY are always present; REGION is added last, which keeps list
            // positions equal to getTabIndex.
            List<NXPCommunityTab> tabs = new ArrayList<>();
            tabs.add(NXPCommunityTab.HOME);
            tabs.add(NXPCommunityTab.COMMUNITY);
            if (hasRegions()) {
                tabs.add(NXPCommunityTab.REGION);
            }
            return tabs;
        }

        @Override
        public View getTabView(NXPCommunityTab tab) {
            NXPCommunityTabItem item = (NXPCommunityTabItem) View.inflate(activity, R.layout.nxp_community_tab_item, null);
            // The default branch covers REGION, the only other tab.
            switch (tab) {
                case HOME:
                    item.setIconResource(R.drawable.icon_community_tab_home);
                    break;
                case COMMUNITY:
                    item.setIconResource(R.drawable.icon_community_tab_board);
                    break;
                default:
                    item.setIconResource(R.drawable.icon_community_tab_region);
                    break;
            }
            return item;
        }

        @Override
        public int getTabIndex(NXPCommunityTab tab) {
            return NXPCommunityTab.indexOf(tab);
        }

        @Override
        public View getContentView(NXPCommunityTab tab) {
            // Read once when the content is built; later changes reach the home view through
            // onConfigurationChanged.
            int orientation = activity.getResources().getConfiguration().orientation;
            switch (tab) {
                case HOME: {
                    // The type 4 layout is used only when home data exists and its type parses as
                    // TYPE4; a missing or unknown type gets the standard layout.
                    boolean type4 = communityInfo.communityHome != null
                            && NXToyCommunityHome.NXToyCommunityHomeType.valueOrNullOf(communityInfo.communityHome.communityHomeType)
                            == NXToyCommunityHome.NXToyCommunityHomeType.TYPE4;
                    // Stored in the dialog's field so onConfigurationChanged can reach it, and so
                    // fill can reset it on a rebuild.
                    homeView = (NXPCommunityHomeViewBase) View.inflate(activity,
                            type4 ? R.layout.nxp_community_home_view_type4 : R.layout.nxp_community_home_view, null);
                    homeView.setBannerListener(NXPCommunityDialog.this::onClickBanner);
                    homeView.setThreadListener(NXPCommunityDialog.this::onClickThread);
                    homeView.setCommunityInfo(communityInfo);
                    ((NXPCommunityContentView) homeView).setScreenOrientation(orientation);
                    return homeView;
                }
                case COMMUNITY:
                    // The dialog is passed in and implements NXPCommunityLinkHandler; the field it
                    // fills is what handlePage and onTabSelected check.
                    communityWebView = new NXPCommunityWebView(activity, communityInfo, NXPCommunityDialog.this);
                    return communityWebView;
                default: {
                    // Without regions, the REGION slot gets no content view (null).
                    if (!hasRegions()) {
                        return null;
                    }
                    NXPCommunityRegionChangeView regionView = (NXPCommunityRegionChangeView) View.inflate(activity, R.layout.nxp_community_region_change_view, null);
                    regionView.setRegionChangeList(communityInfo.regionChangeList);
                    // Marks the entry whose communityId equals the current community; if none
                    // matches, no index is set, and if several match, the last one is kept.
                    for (int i = 0; i < communityInfo.regionChangeList.size(); i++) {
                        if (communityInfo.regionChangeList.get(i).communityId == communityInfo.communityId) {
                            regionView.setCurrentCommunityIndex(i);
                        }
                    }
                    // Confirm only hands the chosen id and activity to regionChangeListener, and
                    // does nothing without one; this view does not change the community info
                    // itself.
                    regionView.setConfirmButtonClickListener(communityId -> {
                        if (regionChangeListener != null) {
                            regionChangeListener.onRegionChange(activity, communityId);
                        }
                    });
                    regionView.setScreenOrientation(orientation);
                    return regionView;
                }
            }
        }
    }
}
