/*
 * Row of tab views keyed by NXPCommunityDialog.NXPCommunityTab, which marks one tab selected at a
 * time through setSelectedTab and reports changes to an OnTabSelectedListener. initView wraps the
 * child views already in the layout as tabs and builds the shared click handler; addTab appends
 * more tabs. A click maps the clicked view back to its key and selects it with fromUser true; the
 * public setSelectedTab does the same with fromUser false. Selection state lives in the tabs map
 * and in selectedCommunityTab, and every path reads both.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;

public class NXPTabBar extends NXPLinearLayout {

    public static class Tab {
        /**
         * Thin holder around a view; selection is shown only through View.setSelected on that
         * view.
         */
        private View tabView;

        public Tab(View tab) {
            this.tabView = tab;
        }

        public View getView() {
            return tabView;
        }

        public void setSelected(boolean isSelected) {
            if(tabView != null) {
                tabView.setSelected(isSelected);
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab, NXPCommunityDialog.NXPCommunityTab communityTab, boolean fromUser);

        @Deprecated
        void onTabUnselected(Tab tab, NXPCommunityDialog.NXPCommunityTab communityTab, boolean fromUser);

        @Deprecated
        void onTabReselected(Tab tab, NXPCommunityDialog.NXPCommunityTab communityTab, boolean fromUser);
    }

    /**
     * Maps each key to its tab. HashMap allows a null key, so the get(null) done on the first
     * selection just returns null.
     */
    private final Map<NXPCommunityDialog.NXPCommunityTab, Tab> tabs = new HashMap<>();

    private OnTabSelectedListener listener;

    /**
     * Null until the first successful selection; removeAllTabs does not clear it.
     */
    private NXPCommunityDialog.NXPCommunityTab selectedCommunityTab = null;

    private NXClickListener tabClickListener;

    public NXPTabBar(@NonNull Context context) {
        super(context);
    }

    public NXPTabBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTabBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTab(NXPCommunityDialog.NXPCommunityTab communityTab, Tab tab) {
        if(tab == null) {
            return;
        }

        View tabView = tab.getView();
        if(tabView == null) {
            return;
        }

        // This uses the handler built in initView; a tab added before initView gets a null
        // listener and does not respond to clicks.
        tabView.setOnClickListener(tabClickListener);
        addView(tabView);

        // An existing key is overwritten in the map, while the earlier view stays a child.
        tabs.put(communityTab, tab);
    }

    public NXPCommunityDialog.NXPCommunityTab getSelectedTab() {
        return selectedCommunityTab;
    }

    public Tab getTab(NXPCommunityDialog.NXPCommunityTab communityTab) {
        if(tabs == null) {
            return null;
        }

        if(!tabs.containsKey(communityTab)) {
            return null;
        }

        return tabs.get(communityTab);
    }

    @Override
    protected void initView() {

        tabClickListener = new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                // The key is found by identity of the clicked view, scanning keys in enum order; a
                // view not in the map is ignored.
                for(NXPCommunityDialog.NXPCommunityTab t : NXPCommunityDialog.NXPCommunityTab.values()) {
                    if(tabs.containsKey(t)) {
                        Tab tab = tabs.get(t);
                        if(tab == null) {
                            continue;
                        }

                        if(tab.getView() == view) {
                            setSelectedTab(t, true);
                            return;
                        }
                    }
                }
            }
        };

        // Child i is keyed by NXPCommunityTab.valueOf(i), so the first child becomes valueOf(0),
        // and the child order in the layout decides which key each view gets.
        int count = getChildCount();
        for(int i=0; i<count; i++) {
            final View child = getChildAt(i);
            child.setOnClickListener(tabClickListener);

            Tab tab = new Tab(child);
            tabs.put(NXPCommunityDialog.NXPCommunityTab.valueOf(i), tab);
        }
    }

    public void removeAllTabs() {
        removeAllViews();
        tabs.clear();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedTab(NXPCommunityDialog.NXPCommunityTab communityTab) {
        setSelectedTab(communityTab, false);
    }

    private void setSelectedTab(NXPCommunityDialog.NXPCommunityTab communityTab, boolean fromUser) {

        Tab previous = tabs.get(selectedCommunityTab);
        Tab current = tabs.get(communityTab);

        // Selecting the current key again only fires onTabReselected and leaves the view states
        // alone.
        if(selectedCommunityTab == communityTab) {
            if(listener != null) {
                listener.onTabReselected(previous, communityTab, fromUser);
            }
            return;
        }

        if(previous != null) {
            previous.setSelected(false);
            if(listener != null) {
                // onTabUnselected receives the previous Tab but the newly requested key.
                listener.onTabUnselected(previous, communityTab, fromUser);
            }
        }

        // When the requested key has no tab, the previous tab has already been deselected, but
        // selectedCommunityTab keeps its old value and onTabSelected does not fire.
        if(current != null) {
            current.setSelected(true);

            selectedCommunityTab = communityTab;

            if(listener != null) {
                listener.onTabSelected(current, communityTab, fromUser);
            }
        }
    }

}
