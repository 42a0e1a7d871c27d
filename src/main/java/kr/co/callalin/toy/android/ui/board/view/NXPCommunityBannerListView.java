/*
 * Shows community banners as a vertical RecyclerView list of banner items. The owner feeds it
 * banners and a home type through setBanners, aspect ratios for each orientation through
 * setDimensionRatio, and the current orientation through setScreenOrientation; the adapter
 * combines all three when it binds each row. Each row is an NXPCommunityBannerItem drawn as a sub
 * banner, and row taps bubble up through notifyOnClickBanner to the listener set with
 * setBannerListener.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

public class NXPCommunityBannerListView extends NXPConstraintLayout implements NXPCommunityContentView {

    /**
     * Read by the adapter while binding rows, so a new value affects only rows bound afterwards.
     */
    private NXToyCommunityHome.NXToyCommunityHomeType homeType;

    /**
     * Holds the two inner views of a banner item that setDimensionRatio resizes.
     */
    class BannerItemViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout communitybannerBackground;
        private ImageView bannerImageView;

        public BannerItemViewHolder(NXPCommunityBannerItem itemView) {
            super(itemView);

            // Rows fill the list width and take their height from their content, whatever params
            // the inflated item carried.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);

            // 배너 레이아웃 정의
            communitybannerBackground = itemView.findViewById(R.id.community_banner_background);
            bannerImageView = itemView.findViewById(R.id.banner_image_view);
        }

        /**
         * Rows always use the SubBanner type, so an empty banner here gets the 70dp placeholder
         * unless the home type is TYPE3.
         */
        void setBanner(NXToyCommunityBanner banner, int orientation, NXToyCommunityHome.NXToyCommunityHomeType homeType){
            ((NXPCommunityBannerItem)itemView).setBanner(banner, orientation, NXPCommunityBannerItem.BannerType.SubBanner, homeType);
        }

        void setDimensionRatio(String dimensionRatio){
            if (bannerImageView == null) {
                return;
            }

            // 배너 비율 세팅
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.dimensionRatio = dimensionRatio;

            communitybannerBackground.setLayoutParams(layoutParams);
        }
    }

    class BannerListAdapter extends RecyclerView.Adapter<BannerItemViewHolder> {
        private final List<NXToyCommunityBanner> banners;
        private String dimensionRatioLandscape;
        private String dimensionRatioPortrait;

        /**
         * Starts undefined, so rows bound before setScreenOrientation use the portrait ratio and
         * the vertical image URL.
         */
        private int orientation = Configuration.ORIENTATION_UNDEFINED;

        public BannerListAdapter() {
            banners = new ArrayList<>();
        }

        /**
         * Out-of-range positions yield null, which the item treats as nothing to display.
         */
        private NXToyCommunityBanner getBanner(int position) {
            if (position >= 0 && position < banners.size()) {
                return banners.get(position);
            }

            return null;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        /**
         * The homeType parameter is not stored here; rows read the enclosing view's field, which
         * setBanners assigns before calling this. A null list empties the adapter.
         */
        void setBanners(List<NXToyCommunityBanner> banners, NXToyCommunityHome.NXToyCommunityHomeType homeType) {
            this.banners.clear();
            if (banners != null) {
                this.banners.addAll(banners);
            }

            notifyDataSetChanged();
        }

        /**
         * Does not refresh rows; the new ratios apply when rows are next bound, for example after
         * setOrientation or setBanners.
         */
        public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
            this.dimensionRatioLandscape = dimensionRatioLandscape;
            this.dimensionRatioPortrait = dimensionRatioPortrait;
        }

        void setOrientation(int orientation) {
            // Repeated calls with the same orientation skip the full rebind.
            if (this.orientation == orientation) {
                return;
            }

            this.orientation = orientation;

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(BannerItemViewHolder viewHolder, int position) {
            viewHolder.setBanner(getBanner(position), orientation, homeType);

            // Picks the ratio for the current orientation, which is null if setDimensionRatio was
            // never called.
            String dimensionRatio = orientation == Configuration.ORIENTATION_LANDSCAPE ? dimensionRatioLandscape : dimensionRatioPortrait;
            viewHolder.setDimensionRatio(dimensionRatio);
        }

        @Override
        public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent so layout params resolve, but not attached; the layout's
            // root is cast and so must be an NXPCommunityBannerItem.
            NXPCommunityBannerItem bannerItem = (NXPCommunityBannerItem) LayoutInflater.from(getContext()).inflate(R.layout.nxp_community_banner_item, parent, false);

            // Every row forwards its taps to this view's notifyOnClickBanner, which hands them to
            // bannerListener.
            bannerItem.setOnClickBannerListener(NXPCommunityBannerListView.this::notifyOnClickBanner);

            return new BannerItemViewHolder(bannerItem);
        }
    }

    private RecyclerView recyclerView;
    private BannerListAdapter adapter;

    private NXPCommunityBannerListener bannerListener;

    public NXPCommunityBannerListView(Context context) {
        super(context);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    @Override
    protected void initView(){
        recyclerView = findViewById(R.id.recycler_view);

        // Without a recycler view the adapter stays null, and setBanners, setDimensionRatio and
        // setScreenOrientation then skip their adapter updates.
        if(recyclerView != null) {
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recyclerView.setLayoutManager(layoutManager);

            BannerListAdapter bannerListAdapter = new BannerListAdapter();
            recyclerView.setAdapter(bannerListAdapter);

            adapter = bannerListAdapter;
        }
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setBanners(List<NXToyCommunityBanner> banners, NXToyCommunityHome.NXToyCommunityHomeType homeType) {
        // Assigned before the adapter refresh so rows rebound for the new list read this home
        // type.
        this.homeType = homeType;

        if (adapter != null) {
            adapter.setBanners(banners, homeType);
        }

        // 첫 배너가 빈 배너인 경우 recyclerView 의 배경색을 군청색으로 설정합니다.
        if (recyclerView != null && banners != null && banners.size() > 0 && banners.get(0).isEmptyBanner()) {
            recyclerView.setBackgroundColor(Color.parseColor("#476ce6"));
        }
    }

    public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
        if (adapter != null) {
            adapter.setDimensionRatio(dimensionRatioLandscape, dimensionRatioPortrait);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if (adapter != null) {
            adapter.setOrientation(orientation);
        }
    }
}
