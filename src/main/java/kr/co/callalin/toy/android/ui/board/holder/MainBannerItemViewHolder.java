/*
 * Binds one banner into an NXPCommunityBannerItem view. For the MainBanner type it first sets up
 * the empty state: a null banner gets a placeholder image and localized "no event" text, while a
 * real banner hides that text. Any non-null banner, of any type, is then handed to the item view,
 * which does the drawing.
 */
package kr.co.callalin.toy.android.ui.board.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerItem;

public class MainBannerItemViewHolder extends RecyclerView.ViewHolder {

    public MainBannerItemViewHolder(@NonNull NXPCommunityBannerItem itemView) {
        super(itemView);
    }

    public void setBanner(NXToyCommunityBanner banner, int screenOrientation, NXPCommunityBannerItem.BannerType bannerType, NXToyCommunityHome.NXToyCommunityHomeType homeType) {
        // Only the main banner type touches the empty-state views; other types go straight to the
        // delegation at the end.
        if(NXPCommunityBannerItem.BannerType.MainBanner.equals(bannerType)){
            if(banner == null){
                // Both lookups are null-checked, so a layout without these views skips the
                // placeholder silently.
                ImageView bannerImageView = itemView.findViewById(com.callalin.npaccount.R.id.banner_image_view);
                if (bannerImageView != null){
                    bannerImageView.setImageResource(R.drawable.img_no_event);
                }
                TextView noMainBannerTextView = itemView.findViewById(com.callalin.npaccount.R.id.noMainBannerTextView);
                if(noMainBannerTextView != null){
                    noMainBannerTextView.setText(NXToyLocaleManager.getInstance().getString(com.callalin.npaccount.R.string.npres_community_no_event_type4));
                    noMainBannerTextView.setVisibility(View.VISIBLE);
                }
            } else{
                // RecyclerView reuses holders, so a holder that once showed the empty-state text
                // must hide it again when it gets a real banner.
                TextView noMainBannerTextView = itemView.findViewById(com.callalin.npaccount.R.id.noMainBannerTextView);
                if(noMainBannerTextView != null){
                    noMainBannerTextView.setVisibility(View.GONE);
                }
            }
        }
        // Null banners stop here, so the item view's setBanner only ever receives a non-null
        // banner.
        if (banner != null) {
            ((NXPCommunityBannerItem) itemView).setBanner(banner, screenOrientation, bannerType, homeType);
        }
    }

}
