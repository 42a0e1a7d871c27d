/*
 * Shows sub banners in a grid, where the row view itself is the RecyclerView. The constructor sets
 * a two-column GridLayoutManager and an NXPCommunitySubBannerAdapter. Banner lists and click
 * listeners pass straight through to the adapter. setScreenOrientation switches to 4 columns in
 * landscape and 2 in portrait, then passes the orientation to the adapter and rebinds all cells.
 */
package kr.co.callalin.toy.android.ui.board.holder;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.toy.android.ui.board.adapter.NXPCommunitySubBannerAdapter;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;

public class SubBannerViewHolder extends RecyclerView.ViewHolder {

    private final NXPCommunitySubBannerAdapter subBannerAdapter;
    private final RecyclerView subBannerRecyclerView;

    public SubBannerViewHolder(@NonNull Context context, View itemView) {
        super(itemView);
        // The row view must itself be a RecyclerView; any other view type makes this cast throw.
        this.subBannerRecyclerView = (RecyclerView) itemView;
        this.subBannerRecyclerView.setHasFixedSize(true);
        this.subBannerRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        subBannerAdapter = new NXPCommunitySubBannerAdapter(context);
        this.subBannerRecyclerView.setAdapter(subBannerAdapter);

    }

    public void setBannerClickListener(NXPCommunityBannerListener listener) {
        if (subBannerAdapter != null) {
            subBannerAdapter.setBannerClickListener(listener);
        }
    }

    public void setBanners(List<NXToyCommunityBanner> banners) {
        if (subBannerAdapter != null) {
            subBannerAdapter.setBanners(banners);
        }
    }

    public void setScreenOrientation(int orientation) {
        if (subBannerRecyclerView == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The span count changes only if the layout manager is still a GridLayoutManager.
            // Orientation values other than landscape or portrait keep the current span count.
            if (subBannerRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) subBannerRecyclerView.getLayoutManager()).setSpanCount(4);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (subBannerRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) subBannerRecyclerView.getLayoutManager()).setSpanCount(2);
            }
        }

        // The adapter is told the orientation even when the span count was left unchanged, and the
        // full rebind lays out the cells at the current span count.
        subBannerAdapter.setScreenOrientation(orientation);
        subBannerAdapter.notifyDataSetChanged();
    }

}
