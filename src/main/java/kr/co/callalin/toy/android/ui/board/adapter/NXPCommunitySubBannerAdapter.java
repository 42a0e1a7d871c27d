/*
 * Fills exactly four sub-banner slots from a banner list and shows a placeholder image in any slot
 * past the end of the list. setBanners copies the list and setScreenOrientation stores the
 * orientation, but neither notifies the adapter, so the caller must refresh it. Each created item
 * reports clicks through notifyOnClickBanner to the listener set with setBannerClickListener.
 */
package kr.co.callalin.toy.android.ui.board.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class NXPCommunitySubBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-private and holds a copy of the last list passed to setBanners.
     */
    ArrayList<NXToyCommunityBanner> subBannerList = new ArrayList<NXToyCommunityBanner>();
    private NXPCommunityBannerListener bannerClickListener;

    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private final Context context;
    public NXPCommunitySubBannerAdapter(Context context) {
        super();

        this.context = context;
    }

    /**
     * The banner is forwarded as given, without a null check.
     */
    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerClickListener != null) {
            bannerClickListener.onClickBanner(banner);
        }
    }

    @Override
    public int getItemCount() {
        // Always four slots; slots without a banner show a placeholder image.
        return 4;
    }

    /**
     * Positions past the end give null: with 2 banners, positions 2 and 3 are empty. Banners after
     * the fourth are never shown, because getItemCount is 4.
     */
    public NXToyCommunityBanner getBanner(int position) {
        if (position >= subBannerList.size()) {
            return null;
        }

        return subBannerList.get(position);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NXToyCommunityBanner banner = getBanner(position);

        // Empty slot: sets the placeholder drawable on banner_image_view and returns before
        // setBanner is called, so the layout must contain that id.
        if(banner == null){
            final ImageView bannerImage = (ImageView) holder.itemView.findViewById(R.id.banner_image_view);
            bannerImage.setImageResource(R.drawable.img_no_board);
            return;
        }

        if (holder instanceof MainBannerItemViewHolder) {
            ((MainBannerItemViewHolder) holder).setBanner(banner, orientation, NXPCommunityBannerItem.BannerType.SubBanner, NXToyCommunityHome.NXToyCommunityHomeType.TYPE4);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the stored context's system service, and the layout root must be
        // an NXPCommunityBannerItem.
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NXPCommunityBannerItem itemView = (NXPCommunityBannerItem) inflater
                .inflate(R.layout.nxp_community_sub_banner_item, parent, false);

        itemView.setOnClickBannerListener(this::notifyOnClickBanner);
        // The main banner holder is reused here; the SubBanner type passed on bind is what sets
        // sub-banner items apart.
        return new MainBannerItemViewHolder(itemView);
    }

    public void setBannerClickListener(NXPCommunityBannerListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    /**
     * Copies the entries into the adapter's own list; null just empties it.
     */
    public void setBanners(List<NXToyCommunityBanner> subBanners) {
        subBannerList.clear();

        if (subBanners != null) {
            subBannerList.addAll(subBanners);
        }
    }

    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;
    }
}
