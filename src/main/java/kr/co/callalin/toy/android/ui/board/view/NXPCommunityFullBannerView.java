/*
 * Shows community main banners in a ViewPager that loops endlessly and advances by itself every
 * five seconds, with a page indicator tracking the real banner. For more than one banner the
 * adapter adds a copy of the last banner before the first page and a copy of the first after the
 * last; when scrolling settles on either copy, onPageScrollStateChanged jumps without animation to
 * the matching real page. The auto-scroll runnable moves one page forward and each idle state
 * posts it again, so scrolling continues as a chain that a drag or hiding the view cancels.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.callalin.core.util.NXActivityUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

public class NXPCommunityFullBannerView extends NXPConstraintLayout
        implements NXPCommunityContentView, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private BannerViewPagerAdapter pagerAdapter;

    private NXPCommunityPageIndicator pageIndicator;

    private Handler autoScrollHandler;
    /**
     * The pager index last selected, counting the two copy pages, shared by the runnable, the
     * indicator mapping and the wrap-around jump.
     */
    private int selectedPageIndex;

    private NXPCommunityBannerListener bannerListener;

    private static final int autoScrollInterval = 5000;

    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing to scroll with zero or one banner, since only lists of two or more get the
            // copy pages.
            if (viewPager == null || pagerAdapter == null || pagerAdapter.getCount() <= 1) {
                return;
            }

            // The animated move ends in an idle state, which wraps if needed and schedules the
            // next run.
            viewPager.setCurrentItem(selectedPageIndex + 1);
        }
    };

    public NXPCommunityFullBannerView(Context context) {
        super(context);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    @Override
    protected void initView() {
        pageIndicator = findViewById(R.id.page_indicator);

        viewPager = findViewById(R.id.banner_view_pager);
        if(viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }

        // startAutoScroll and stopAutoScroll use this handler, so they depend on initView having
        // run.
        autoScrollHandler = NXActivityUtil.getMainHandler();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPageIndex = position;

        if (pagerAdapter == null || pageIndicator == null) {
            return;
        }

        int count = pagerAdapter.getCount();
        if (count <= 1) {
            return;
        }

        int indicatorPosition;

        // Maps a pager index to the real banner index; with three banners count is 5, so page 0
        // (copy of the last) shows 2, page 4 (copy of the first) shows 0, and page 2 shows 1.
        if (selectedPageIndex <= 0) {
            indicatorPosition = count - 3;
        } else if (selectedPageIndex >= count - 1) {
            indicatorPosition = 0;
        } else {
            indicatorPosition = selectedPageIndex - 1;
        }

        pageIndicator.setCurrentIndex(indicatorPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pagerAdapter == null) {
            return;
        }

        // A user drag cancels the pending automatic move; it is posted again once the pager
        // returns to idle.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            stopAutoScroll();

            return;
        }

        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }

        int count = pagerAdapter.getCount();
        if (count <= 1) {
            return;
        }

        // With three banners (count 5), settling on page 0 jumps to page 3 and settling on page 4
        // jumps to page 1, each showing the same banner, so swiping can go on in one direction.
        if (selectedPageIndex == 0) {
            viewPager.setCurrentItem(count - 2, false);
        } else if (selectedPageIndex == count - 1) {
            viewPager.setCurrentItem(1, false);
        }

        // Posting again here keeps automatic scrolling going after every settled move, whether the
        // user or the runnable made it.
        startAutoScroll();
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setBanners(List<NXToyCommunityBanner> banners) {
        final int count = banners != null ? banners.size() : 0;

        if (viewPager != null) {
            // A new adapter on each call drops the previous adapter's cached item views.
            pagerAdapter = new BannerViewPagerAdapter(banners);
            viewPager.setAdapter(pagerAdapter);
            // Starts on page 1, the first real banner, when copies exist; selectedPageIndex is set
            // directly so the runnable and wrap logic start from that page. Auto-scroll is not
            // started here, only from setVisibility or an idle state.
            if (count > 1) {
                viewPager.setCurrentItem(1, false);

                selectedPageIndex = 1;
            } else {
                viewPager.setCurrentItem(0, false);

                selectedPageIndex = 0;
            }
        }

        if (pageIndicator != null) {
            // The indicator gets the real banner count, not the pager count with copies.
            pageIndicator.setPageCount(count);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if (pagerAdapter != null) {
            pagerAdapter.setOrientation(orientation);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Showing the view starts auto-scroll and any other visibility stops it, so a hidden
        // banner does not keep moving.
        if (visibility == VISIBLE) {
            startAutoScroll();

            return;
        }

        stopAutoScroll();
    }

    public void startAutoScroll() {
        if (pagerAdapter == null) {
            return;
        }

        int count = pagerAdapter.getCount();
        if (count <= 1) {
            return;
        }

        // Removing first keeps at most one pending run, so repeated starts only restart the
        // five-second delay.
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollInterval);
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    class BannerViewPagerAdapter extends PagerAdapter {
        private final List<NXToyCommunityBanner> banners;
        private final int pageCount;

        private int orientation = Configuration.ORIENTATION_UNDEFINED;

        /**
         * Item views kept per pager position and reused when the pager asks for that position
         * again, even after destroyItem has removed them from the container.
         */
        private SparseArray<NXPCommunityBannerItem> cachedBannerItems = new SparseArray<>();

        BannerViewPagerAdapter(List<NXToyCommunityBanner> banners) {
            this.banners = banners;

            int bannerCount = banners != null ? banners.size() : 0;

            // Two extra positions for the looping copies only when there are at least two banners;
            // for example 3 banners give 5 pages, 1 banner gives 1, and none give 0.
            pageCount = bannerCount > 1 ? bannerCount + 2 : bannerCount;
        }

        private NXToyCommunityBanner getBanner(int position) {
            if (pageCount == 0) {
                return null;
            }

            if (pageCount == 1) {
                if (position == 0) {
                    return banners.get(position);
                }

                return null;
            }

            // Position 0 is the copy of the last banner and the final position the copy of the
            // first; positions in between map to banner index position - 1.
            if (position == 0) {
                return banners.get(banners.size() - 1);
            }

            if (position > 0 && position < pageCount - 1) {
                return banners.get(position - 1);
            }

            if (position == pageCount - 1) {
                return banners.get(0);
            }

            return null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((NXPCommunityBannerItem) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            NXPCommunityBannerItem bannerItem = cachedBannerItems.get(position);

            if (bannerItem == null) {
                bannerItem = (NXPCommunityBannerItem) View.inflate(getContext(), R.layout.nxp_community_banner_item, null);
                bannerItem.setOnClickBannerListener(NXPCommunityFullBannerView.this::notifyOnClickBanner);
                cachedBannerItems.put(position, bannerItem);
            }

            // Binds on every instantiation so a reused item picks up the current orientation;
            // full-screen banners always use the MainBanner type with a TYPE1 home, so empty
            // banners get the 150dp placeholder.
            bannerItem.setBanner(getBanner(position), orientation, NXPCommunityBannerItem.BannerType.MainBanner, NXToyCommunityHome.NXToyCommunityHomeType.TYPE1);

            container.addView(bannerItem);

            return bannerItem;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as changed makes notifyDataSetChanged destroy and
            // re-instantiate all live pages, which is how an orientation change redraws them.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        void setOrientation(int orientation) {
            if (this.orientation == orientation) {
                return;
            }

            this.orientation = orientation;

            notifyDataSetChanged();
        }
    }

}
