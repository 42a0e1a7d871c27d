/*
 * Renders one community banner as an image that reports taps to a listener. setBanner stores the
 * banner and calls displayBanner, which picks the landscape or portrait image URL and either loads
 * it through the shared Universal Image Loader singleton, initialising it on first use, or shows
 * fixed default artwork for empty banners. Taps on the whole item pass the currently stored banner
 * to the listener set through setOnClickBannerListener.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.callalin.core.util.NXDisplayUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

public class NXPCommunityBannerItem extends NXPConstraintLayout {
    // banner 의 타입 : 메인 배너(MainBanner), 서브 배너(SubBanner)
    public enum BannerType {
        MainBanner
        , SubBanner
    }

    /**
     * Assigned only by setBanner and read by both the display and click paths, so a tap reports
     * the banner that was last bound.
     */
    private NXToyCommunityBanner banner;

    private ImageView bannerImageView;

    public interface OnClickBannerListener {
        void onClickBanner(NXToyCommunityBanner banner);
    }

    private OnClickBannerListener onClickBannerListener;

    public NXPCommunityBannerItem(Context context) {
        super(context);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns without touching the view when initView has not found the image view or the banner
     * is null, which happens when a list binds a position outside its data.
     */
    private void displayBanner(int orientation, BannerType bannerType, NXToyCommunityHome.NXToyCommunityHomeType homeType) {
        if (bannerImageView == null || banner == null) {
            return;
        }

        // ORIENTATION_LANDSCAPE selects the horizontal URL; any other value, including undefined,
        // takes the vertical URL.
        String imageUrl = orientation == Configuration.ORIENTATION_LANDSCAPE ? banner.horizontalImageUrl : banner.verticalImageUrl;

        if (NXStringUtil.isNull(imageUrl)) {
            // Only banners flagged empty get the placeholder; its drawable, transparent image
            // background, item background and centre-inside scaling replace whatever the view
            // showed before.
            if (banner.isEmptyBanner()) {
                bannerImageView.setImageResource(R.drawable.community_no_banner_default);
                bannerImageView.setBackgroundColor(Color.TRANSPARENT);
                setBackgroundResource(R.drawable.community_no_banner_default_bg);
                bannerImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // 이미지의 크기 (사각형)
                boolean isLargeImageSize = bannerType.equals(BannerType.MainBanner)
                        || NXToyCommunityHome.NXToyCommunityHomeType.TYPE3.equals(homeType);

                float sizeDp = isLargeImageSize ? 150.0f : 70.0f;
                int size = (int) NXDisplayUtil.dpToPx(getContext(), sizeDp);

                // Fixed square params centred in the image view's FrameLayout parent, replacing
                // the params the layout gave it.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                layoutParams.gravity = Gravity.CENTER;

                bannerImageView.setLayoutParams(layoutParams);
            } else {
                // 빈배너 이미지가 아닌경우 imageView 비워둠.
                bannerImageView.setImageDrawable(null);
            }
        } else {
            ensureInitImageLoader();

            ImageLoader.getInstance().displayImage(imageUrl, bannerImageView);
        }
    }

    /**
     * The image loader is a process-wide singleton, so this configuration takes effect only if
     * nothing else initialised it first; later calls skip the block. It runs before displayImage
     * because the loader must be initialised before it can display.
     */
    private void ensureInitImageLoader() {
        final ImageLoader imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .build();

            ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getContext())
                    .defaultDisplayImageOptions(displayImageOptions)
                    .build();

            imageLoader.init(imageLoaderConfiguration);
        }
    }

    private void notifyOnClickBanner() {
        // Without a listener taps do nothing; the banner passed on may be null if none was bound.
        if (onClickBannerListener != null) {
            onClickBannerListener.onClickBanner(banner);
        }
    }

    public NXToyCommunityBanner getBanner() {
        return banner;
    }

    @Override
    protected void initView() {
        bannerImageView = findViewById(R.id.banner_image_view);

        // The listener is set on the item itself, so a tap anywhere on it reports the banner.
        setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {

                notifyOnClickBanner();
            }
        });
    }

    public void setBanner(NXToyCommunityBanner banner, int orientation, BannerType bannerType, NXToyCommunityHome.NXToyCommunityHomeType homeType) {
        this.banner = banner;

        displayBanner(orientation, bannerType, homeType);
    }

    public void setOnClickBannerListener(OnClickBannerListener onClickBannerListener) {
        this.onClickBannerListener = onClickBannerListener;
    }
}
