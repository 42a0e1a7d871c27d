/*
 * Builds a community screen from a tab bar, one content view per tab, a maintenance panel and a
 * batch-notice web panel with its reopen button. An adapter supplies the tab list and, for each
 * tab, a tab view, an index and a content view. setAdapter and initView both rebuild the tabs and
 * content, and only the call made once the child views exist and an adapter is set has any effect.
 * When a tab is selected, the content view whose index matches that tab is shown, and the event is
 * then passed on to an outside listener. Batch-notice and maintenance state are pushed in from
 * outside through setBatchNotice and setMaintenanceView.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;

public class NXPCommunityView extends NXPConstraintLayout implements NXPTabBar.OnTabSelectedListener {
    private ViewGroup contentLayout;
    private View maintenanceView;
    private NXPTabBar tabBar;
    /**
     * Content views keyed by the adapter's tab index, filled by initContent and read by
     * updateContentView to switch visibility.
     */
    private SparseArray<View> contentViews = new SparseArray<>();
    private NXPCommunityViewAdapter adapter;
    private EditText dummyEditText; // 키보드를 숨길 때 사용하는 dummy view.
    /**
     * Outside listener that receives every tab event after this view has handled it.
     */
    private NXPTabBar.OnTabSelectedListener onTabSelectedListener;
    private OnClickCloseListener onClickCloseListener;
    private NXPBatchNoticeView batchNoticeView;
    private ImageButton btnBatchNotice;
    private boolean isBatchNoticeExist = false;

    public NXPCommunityView(Context context) {
        super(context);
    }

    public NXPCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the dummy field's window token, which identifies the whole window, so the keyboard is
     * hidden whichever field opened it; does nothing if the dummy field or the input service is
     * missing.
     */
    private void hideSoftKeyboard() {
        if(dummyEditText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
        }
    }

    /**
     * Callers check that the adapter is non-null first, because this method dereferences it. It
     * returns before using the adapter when the content container is not inflated yet, which is
     * why initView runs it again later.
     */
    private void initContent() {
        if(contentLayout == null) {
            return;
        }

        // Clearing first keeps repeated calls from initView and setAdapter from stacking duplicate
        // children; an empty tab list leaves the container empty.
        removeAllContentViews();

        List<NXPCommunityDialog.NXPCommunityTab> tabs = adapter.getTabList();
        if(tabs.isEmpty()) {
            return;
        }

        for(NXPCommunityDialog.NXPCommunityTab tab : tabs) {
            View content = adapter.getContentView(tab);
            // A tab without content gets no map entry, so selecting it leaves every content view
            // invisible.
            if(content == null) {
                continue;
            }

            contentLayout.addView(content);
            // This key must equal NXPCommunityTab.indexOf for the same tab, because
            // updateContentView matches against that value.
            int index = adapter.getTabIndex(tab);
            contentViews.put(index, content);
        }

        // Applies the current selection straight away so that only one freshly added view is
        // visible.
        updateContentView();
    }

    /**
     * Fills only the fixed, localized labels of the maintenance panel and skips any label missing
     * from the layout; the time and content values are set later by setMaintenanceView.
     */
    private void initMaintenanceView() {
        if(maintenanceView == null) {
            return;
        }
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext().getApplicationContext());

        TextView title = maintenanceView.findViewById(R.id.maintenance_title);
        if(title != null) {
            title.setText(localeManager.getString(R.string.npres_community_maintenance_title));
        }
        TextView description = maintenanceView.findViewById(R.id.maintenance_description);
        if(description != null) {
            description.setText(localeManager.getString(R.string.npres_community_maintenance_description));
        }

        TextView maintenanceTimeLabel = maintenanceView.findViewById(R.id.tvMaintenanceTimeLabel);
        if(maintenanceTimeLabel != null) {
            maintenanceTimeLabel.setText(localeManager.getString(R.string.npres_community_maintenance_time));
        }

        TextView maintenanceContentLabel = maintenanceView.findViewById(R.id.tvMaintenanceContentLabel);
        if(maintenanceContentLabel != null) {
            maintenanceContentLabel.setText(localeManager.getString(R.string.npres_community_maintenance_content));
        }

        TextView defaultContent = maintenanceView.findViewById(R.id.tvMaintenanceDefaultContent);
        if(defaultContent != null) {
            defaultContent.setText(localeManager.getString(R.string.npres_community_maintenance_default_content));
        }
    }

    /**
     * Rebuilds the bar from scratch, wrapping each adapter tab view and keying it by its enum
     * value; a tab whose view is null is left out of the bar, though initContent may still add its
     * content.
     */
    private void initTabBar() {
        if(tabBar == null) {
            return;
        }

        tabBar.removeAllTabs();

        List<NXPCommunityDialog.NXPCommunityTab> tabs = adapter.getTabList();
        if(tabs.isEmpty()) {
            return;
        }

        for(NXPCommunityDialog.NXPCommunityTab tab : tabs) {
            View tabView = adapter.getTabView(tab);
            if(tabView == null) {
                continue;
            }

            NXPTabBar.Tab navigationTab = new NXPTabBar.Tab(tabView);
            tabBar.addTab(tab, navigationTab);
        }
    }

    /**
     * Example: if the selected tab's indexOf is 1 and the map holds keys 0, 1 and 2, key 1 becomes
     * VISIBLE and keys 0 and 2 become INVISIBLE, so they keep their layout space. Without a tab
     * bar, visibilities are left as they are.
     */
    private void updateContentView() {
        if(tabBar == null) {
            return;
        }

        NXPCommunityDialog.NXPCommunityTab selectedTab = tabBar.getSelectedTab();
        int tabIndex = NXPCommunityDialog.NXPCommunityTab.indexOf(selectedTab);
        int size = contentViews.size();
        for(int i = 0; i < size; i++) {
            int index = contentViews.keyAt(i);
            View view = contentViews.get(index);
            if(index == tabIndex) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Falls back to HOME while no tab bar exists, such as before initView or when the layout lacks
     * one.
     */
    public NXPCommunityDialog.NXPCommunityTab getSelectedTab() {
        return tabBar != null ? tabBar.getSelectedTab() : NXPCommunityDialog.NXPCommunityTab.HOME;
    }

    public NXPTabBar.Tab getTab(NXPCommunityDialog.NXPCommunityTab tab) {
        if(tabBar != null) {
            return tabBar.getTab(tab);
        }
        return null;
    }

    /**
     * Registers this view as the tab bar's listener so that selection changes reach
     * updateContentView, then builds tabs and content if an adapter arrived before the children
     * existed.
     */
    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.content_layout);
        maintenanceView = findViewById(R.id.maintenance_view);
        dummyEditText = findViewById(R.id.dummy_edit_text);
        tabBar = findViewById(R.id.tabbar);
        if(tabBar != null) {
            tabBar.setOnTabSelectedListener(this);
        }

        ImageButton btnClose = findViewById(R.id.btn_close);
        if(btnClose != null) {
            btnClose.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    // The listener is read at click time, so it may be set before or after this
                    // runs.
                    if(onClickCloseListener != null) {
                        onClickCloseListener.onClickClose();
                    }
                }
            });
        }

        if(adapter != null) {
            initTabBar();
            initContent();
        }

        batchNoticeView = findViewById(R.id.batchNoticeView);
        btnBatchNotice = findViewById(R.id.btnBatchNotice);

        initMaintenanceView();
    }

    /**
     * isShown is true only when the panel and all its ancestors are visible and attached to a
     * window.
     */
    public boolean isBatchNoticeActivate() {
        if(batchNoticeView == null)
            return false;

        return batchNoticeView.isShown();
    }

    /**
     * The notice address comes from NXBoardManager, called with a null first argument and the
     * community id.
     */
    public void loadBatchNoticeUrl(@NonNull String communityId) {
        if(batchNoticeView == null)
            return;

        Uri batchNoticeUri = NXBoardManager.getInstance().getBatchNoticeUri(null,communityId);
        batchNoticeView.loadUrl(batchNoticeUri);
    }

    @Override
    public void onTabReselected(NXPTabBar.Tab tab, NXPCommunityDialog.NXPCommunityTab communityTab, boolean fromUser) {
        if(onTabSelectedListener != null) {
            onTabSelectedListener.onTabReselected(tab, communityTab, fromUser);
        }
    }

    @Override
    public void onTabSelected(NXPTabBar.Tab tab, NXPCommunityDialog.NXPCommunityTab communityTab, boolean fromUser) {
        // The content is switched and the keyboard hidden before the outside listener runs, so
        // that listener already sees the new tab's content.
        updateContentView();
        hideSoftKeyboard();

        if(onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab, communityTab, fromUser);
        }
    }

    @Override
    public void onTabUnselected(NXPTabBar.Tab tab, NXPCommunityDialog.NXPCommunityTab communityTab, boolean fromUser) {
        if(onTabSelectedListener != null) {
            onTabSelectedListener.onTabUnselected(tab, communityTab, fromUser);
        }
    }

    /**
     * Also clears the index map, so later visibility updates never touch views that have been
     * detached.
     */
    public void removeAllContentViews() {
        if(contentLayout != null) {
            contentLayout.removeAllViews();
        }
        contentViews.clear();
    }

    /**
     * Replacing the adapter rebuilds tabs and content; passing null keeps what is already shown.
     */
    public void setAdapter(NXPCommunityViewAdapter adapter) {
        this.adapter = adapter;
        if(this.adapter != null) {
            initTabBar();
            initContent();
        }
    }

    /**
     * Cases: no notice hides both the panel and the button; a notice that is showing on HOME shows
     * only the panel; a notice on HOME that is not showing shows only the button; on any other tab
     * both are hidden. When a notice exists, both batch-notice views must be in the layout, since
     * the listeners below are set on them directly.
     */
    public void setBatchNotice(boolean batchNoticeExist, boolean batchNoticeShowing,
                               NXPCommunityDialog.NXPCommunityTab selectedTab) {
        isBatchNoticeExist = batchNoticeExist;

        if(!isBatchNoticeExist) {
            setBatchNoticeVisible(View.GONE);
            setBatchNoticeButtonVisible(View.GONE);
            return;
        }
        else {
            if(batchNoticeShowing && selectedTab == NXPCommunityDialog.NXPCommunityTab.HOME) {
                setBatchNoticeVisible(View.VISIBLE);
                setBatchNoticeButtonVisible(View.GONE);
            }
            else {
                if(selectedTab == NXPCommunityDialog.NXPCommunityTab.HOME) {
                    setBatchNoticeVisible(View.GONE);
                    setBatchNoticeButtonVisible(View.VISIBLE);
                }
                else {
                    setBatchNoticeVisible(View.GONE);
                    setBatchNoticeButtonVisible(View.GONE);
                }
            }
        }

        // Closing the panel swaps it for the reopen button.
        batchNoticeView.setOnCloseListener((view) -> {
            setBatchNoticeVisible(View.GONE);
            setBatchNoticeButtonVisible(View.VISIBLE);
        });

        // The button reloads the page before showing the panel and hiding itself, so the panel and
        // the button alternate.
        btnBatchNotice.setOnClickListener((view) -> {
            batchNoticeView.refreshWebView(); // webView를 다시 로드한다.
            setBatchNoticeVisible(View.VISIBLE);
            setBatchNoticeButtonVisible(View.GONE);
        });
    }

    public void setBatchNoticeButtonVisible(int visibility) {
        if(btnBatchNotice == null)
            return;

        btnBatchNotice.setVisibility(visibility);
    }

    /**
     * The notice address is computed once, when the handler is installed. The handler returns
     * false for a missing view, for the notice address itself or when no activity was given; any
     * other URL is opened through NPAccount.showWeb with an empty title, and the handler returns
     * true.
     */
    public void setBatchNoticeViewClient(Activity activity, String communityId) {
        if(batchNoticeView == null)
            return;

        Uri batchNoticeUri = NXBoardManager.getInstance().getBatchNoticeUri(null, communityId);
        batchNoticeView.setHandler((view, url) -> {
            if (view == null)
                return false;

            if (url.equals(batchNoticeUri.toString()))
                return false;

            if (activity == null)
                return false;

            NXPWebInfo webInfo = new NXPWebInfo(url);
            webInfo.setTitle("");

            NPAccount.getInstance(activity).showWeb(activity, webInfo, null);

            return true;
        });
    }

    public void setBatchNoticeVisible(int visibility) {
        if(batchNoticeView == null)
           return;

        batchNoticeView.setVisibility(visibility);
    }

    /**
     * A null map hides the panel. Otherwise the panel is shown, padding and side margins are
     * applied for the orientation, and then either the detail rows or the default text is chosen.
     */
    public void setMaintenanceView(@Nullable HashMap<String, String> mntInfo, int orientation) {
        if(maintenanceView == null) {
            return;
        }

        if(mntInfo == null) {
            maintenanceView.setVisibility(GONE);
            return;
        }
        else {
            maintenanceView.setVisibility(VISIBLE);
        }

        LinearLayout maintenanceViewLayout = maintenanceView.findViewById(R.id.llMaintenanceView);
        LinearLayout maintenanceContentsLayout = maintenanceView.findViewById(R.id.llMaintenanceContents);
        // Any orientation other than landscape, including an undefined one, uses the portrait
        // dimensions.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(maintenanceViewLayout != null) {
                maintenanceViewLayout.setPadding(0, getResources()
                        .getDimensionPixelSize(R.dimen.community_maintenance_view_padding_top_landscape),
                        0, getResources()
                        .getDimensionPixelSize(R.dimen.community_maintenance_view_padding_bottom_landscape));
            }

            if(maintenanceContentsLayout != null) {
                LinearLayout.LayoutParams maintenanceContentLayoutParams
                        = (LinearLayout.LayoutParams) maintenanceContentsLayout.getLayoutParams();

                maintenanceContentLayoutParams.leftMargin = getResources()
                        .getDimensionPixelSize(R.dimen.community_maintenance_contents_layout_margin_side_landscape);
                maintenanceContentLayoutParams.rightMargin = getResources()
                        .getDimensionPixelSize(R.dimen.community_maintenance_contents_layout_margin_side_landscape);
            }
        }
        else {
            if(maintenanceViewLayout != null) {
                maintenanceViewLayout.setPadding(0, getResources()
                                .getDimensionPixelSize(R.dimen.community_maintenance_view_padding_top_portrait),
                        0, getResources()
                                .getDimensionPixelSize(R.dimen.community_maintenance_view_padding_bottom_portrait));
            }

            if(maintenanceContentsLayout != null) {
                LinearLayout.LayoutParams maintenanceContentLayoutParams
                        = (LinearLayout.LayoutParams) maintenanceContentsLayout.getLayoutParams();

                maintenanceContentLayoutParams.leftMargin = getResources()
                        .getDimensionPixelSize(R.dimen.community_maintenance_contents_layout_margin_side_portrait);
                maintenanceContentLayoutParams.rightMargin = getResources()
                        .getDimensionPixelSize(R.dimen.community_maintenance_contents_layout_margin_side_portrait);
            }
        }

        // The map keys "date" and "content" are read; if either is null or blank, the default text
        // is shown in place of the detail rows.
        String startTime = mntInfo.get("date");
        String content = mntInfo.get("content");
        LinearLayout llMaintenanceDetailInfo = findViewById(R.id.llMaintenanceDetailInfo);
        TextView tvMaintenanceDefaultContent = findViewById(R.id.tvMaintenanceDefaultContent);

        if(NXStringUtil.isNullOrBlank(startTime) || NXStringUtil.isNullOrBlank(content)) {
            if (llMaintenanceDetailInfo != null) {
                llMaintenanceDetailInfo.setVisibility(View.GONE);
            }

            if (tvMaintenanceDefaultContent != null) {
                tvMaintenanceDefaultContent.setVisibility(View.VISIBLE);
            }
        }
        else {
            TextView tvMaintenanceTime = findViewById(R.id.tvMaintenanceTime);
            if (tvMaintenanceTime != null) {
                tvMaintenanceTime.setText(startTime);
            }

            TextView tvMaintenanceContent = findViewById(R.id.tvMaintenanceContent);
            if (tvMaintenanceContent != null) {
                tvMaintenanceContent.setText(content);
            }

            if (llMaintenanceDetailInfo != null) {
                llMaintenanceDetailInfo.setVisibility(View.VISIBLE);
            }

            if (tvMaintenanceDefaultContent != null) {
                tvMaintenanceDefaultContent.setVisibility(View.GONE);
            }
        }
    }

    public void setOnClickCloseListener(OnClickCloseListener onClickCloseListener) {
        this.onClickCloseListener = onClickCloseListener;
    }

    public void setOnTabSelectedListener(NXPTabBar.OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public void setSelectedTab(NXPCommunityDialog.NXPCommunityTab tab) {
        if(tabBar != null) {
            tabBar.setSelectedTab(tab);
        }
    }

    /**
     * getTabIndex must agree with NXPCommunityTab.indexOf, because content visibility is matched
     * by that value; a null tab view or content view skips that part of the tab.
     */
    public interface NXPCommunityViewAdapter {
        List<NXPCommunityDialog.NXPCommunityTab> getTabList();
        View getTabView(NXPCommunityDialog.NXPCommunityTab tab);
        int getTabIndex(NXPCommunityDialog.NXPCommunityTab tab);
        View getContentView(NXPCommunityDialog.NXPCommunityTab tab);
    }

    public interface OnClickCloseListener {
        void onClickClose();
    }
}
