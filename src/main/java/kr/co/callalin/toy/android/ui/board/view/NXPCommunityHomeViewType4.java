/*
 * Shows the type 4 community home as one vertical RecyclerView whose rows all come from a single
 * NXPCommunityHomeType4Adapter. Every setter hands its value to that adapter, so listeners,
 * community info and orientation can arrive in any order, and initView only attaches the adapter
 * to the list.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.toy.android.ui.board.adapter.NXPCommunityHomeType4Adapter;

/**
 * The type 4 community home: main banners, sub banners, the thread title and the paged thread
 * list, as the rows of one list (NXPCommunityHomeType4Adapter).
 */
public class NXPCommunityHomeViewType4 extends NXPCommunityHomeViewBase implements NXPCommunityContentView {
    /**
     * Created with the view rather than in initView, so it exists for every setter no matter when
     * initView runs.
     */
    private final NXPCommunityHomeType4Adapter adapter = new NXPCommunityHomeType4Adapter();

    public NXPCommunityHomeViewType4(Context context) {
        super(context);
    }

    public NXPCommunityHomeViewType4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeViewType4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.home_type4_recycler_view);
        // If the layout has no such recycler view, the adapter still takes data, but nothing is
        // shown.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        adapter.setBannerListener(bannerListener);
    }

    @Override
    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        // Null info is ignored, and the rows already shown stay as they are.
        if (communityInfo == null) {
            return;
        }
        adapter.setCommunityInfo(communityInfo);
        // Redraws every row, since new info can change the banners, title and threads at once.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        adapter.setThreadListener(threadListener);
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        // Forwarded unchanged; the adapter decides how its rows react to the orientation.
        adapter.setScreenOrientation(screenOrientation);
    }
}
