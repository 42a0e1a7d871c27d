/*
 * Supplies the items of the main banner carousel, repeating a banner list so the carousel has
 * several copies to scroll through. setBanners copies the given list into the adapter's own list
 * and setScreenOrientation stores the orientation; neither notifies the adapter, so the caller
 * must refresh it. getItemCount and getBanner map each position onto a banner by modulo, and every
 * inflated item reports clicks through notifyOnClickBanner.
 */
package kr.co.callalin.toy.android.ui.board.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.toy.android.ui.board.holder.MainBannerItemViewHolder;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;

public class NXPCommunityMainBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<NXToyCommunityBanner> banners;
    private NXPCommunityBannerListener bannerClickListener;

    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    public NXPCommunityMainBannerAdapter(Context context) {
        super();

        this.banners = new ArrayList<>();
        this.context = context;
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerClickListener != null && banner != null) {
            bannerClickListener.onClickBanner(banner);
        }
    }

    /**
     * Maps a position to the banner at position modulo the list size: with 3 banners, position 7
     * gives index 1. With no banners it returns null, and the item is bound with null.
     */
    private NXToyCommunityBanner getBanner(int position) {
        if (banners.size() == 0) {
            return null;
        } else if (banners.size() == 1 && position % 2 == 1 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return banners.get(0);
        } else {
            int index = position % banners.size();
            return banners.get(index);
        }
    }

    /**
     * At least 2, so a single banner still counts as two slots.
     */
    public int getBannerSize() {
        return Math.max(banners.size(), 2);
    }

    @Override
    public int getItemCount() {
        // With no banners there is one empty slot in portrait and two in any other orientation.
        if (banners.size() == 0) {
            return orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        } else {
            // Three rounds of the banner slots: 3 banners give 9 items, and 1 banner gives 2 × 3 =
            // 6.
            return getBannerSize() * 3;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NXToyCommunityBanner banner = getBanner(position);

        if (holder instanceof MainBannerItemViewHolder) {
            ((MainBannerItemViewHolder) holder).setBanner(banner, orientation, NXPCommunityBannerItem.BannerType.MainBanner, NXToyCommunityHome.NXToyCommunityHomeType.TYPE4);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be an NXPCommunityBannerItem or the cast fails; the click
        // listener is attached once per created view, not on each bind.
        NXPCommunityBannerItem itemView = (NXPCommunityBannerItem) LayoutInflater
                .from(context)
                .inflate(R.layout.nxp_community_main_banner_item, parent, false);

        itemView.setOnClickBannerListener(this::notifyOnClickBanner);
        return new MainBannerItemViewHolder(itemView);
    }

    public void setBannerClickListener(NXPCommunityBannerListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * are not seen; null just empties it.
     */
    public void setBanners(List<NXToyCommunityBanner> subBanners) {
        banners.clear();

        if (subBanners != null) {
            banners.addAll(subBanners);
        }
    }

    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;
    }
}
