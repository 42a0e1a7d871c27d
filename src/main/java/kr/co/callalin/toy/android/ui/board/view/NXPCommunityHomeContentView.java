/*
 * Hosts three community home panels (a full banner, a banner list and a thread list), which
 * initView finds by id. Each show method fills one panel, makes it visible, hides the other two
 * and makes this container visible. It also records the shown panel in contentView, so that later
 * orientation changes reach only that panel. Listener setters and pause/resume are forwarded to
 * the child panels, and every child access checks for null, so a layout without one of the panels
 * simply skips it.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPFrameLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

public class NXPCommunityHomeContentView
        extends NXPFrameLayout
        implements NXPCommunityContentView {
    
    /**
     * Child panels found in initView. Each can be null if the inflated layout lacks its id, which
     * is why every use checks first.
     */
    private NXPCommunityFullBannerView fullBannerView;
    private NXPCommunityBannerListView bannerListView;
    private NXPCommunityThreadListView threadListView;

    // 화면에 보여지고 있는 포지션만 들고 있는다. 실제로 setup 을 하는것은 아니다. 해당 포지션만 들고 있는다.
    private NXPCommunityContentView contentView; // 현재 보여지는 포지션
    
    public NXPCommunityHomeContentView(Context context) {
        super(context);
    }
    
    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        fullBannerView = findViewById(R.id.full_banner_view);
        bannerListView = findViewById(R.id.banner_list_view);
        threadListView = findViewById(R.id.thread_list_view);
    }
    
    /**
     * Stops banner auto-scroll only while the full banner is visible. The list and thread panels
     * are not touched here.
     */
    public void pause() {
        if (fullBannerView != null && fullBannerView.getVisibility() == VISIBLE) {
            fullBannerView.stopAutoScroll();
        }
    }

    /**
     * Mirror of pause: auto-scroll restarts only if the full banner is the visible panel.
     */
    public void resume() {
        if (fullBannerView != null && fullBannerView.getVisibility() == VISIBLE) {
            fullBannerView.startAutoScroll();
        }
    }
    
    /**
     * The thread list gets no banner listener; it takes a thread listener through
     * setThreadListener instead.
     */
    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        if (fullBannerView != null) {
            fullBannerView.setBannerListener(bannerListener);
        }
        if (bannerListView != null) {
            bannerListView.setBannerListener(bannerListener);
        }
    }

    /**
     * @param screenOrientation the screen orientation. 1 : portrait, 2 : landscape.
     */
    @Override
    public void setScreenOrientation(int screenOrientation) {
        // Only the panel last shown receives the orientation. Before any show call contentView is
        // null and the value is dropped, and a panel shown later does not get an earlier
        // orientation from here.
        if (contentView != null) {
            contentView.setScreenOrientation(screenOrientation);
        }
    }
    
    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        if (threadListView != null) {
            threadListView.setThreadListener(threadListener);
        }
    }

    // 배너를 설정한다.
    public void showBannerList(List<NXToyCommunityBanner> banners, String bannerDimensionRatioLandscape, String bannerDimensionRatioPortrait, NXToyCommunityHome.NXToyCommunityHomeType currentHomeType) {
        if (bannerListView != null) {
            // Both aspect ratio strings are passed landscape first, for example "820:218" and
            // "940:218" for home type 2. The home type goes along with the banners.
            bannerListView.setDimensionRatio(bannerDimensionRatioLandscape, bannerDimensionRatioPortrait);
            bannerListView.setBanners(banners, currentHomeType);
            bannerListView.setVisibility(VISIBLE);

            contentView = bannerListView;
        }
        if (fullBannerView != null) {
            fullBannerView.setVisibility(GONE);
        }
        if (threadListView != null) {
            threadListView.setVisibility(GONE);
        }

        // The container is made visible as well, so a single show call is enough to display it.
        setVisibility(VISIBLE);
    }

    public void showFullBanner(List<NXToyCommunityBanner> banners) {
        if (fullBannerView != null) {
            fullBannerView.setBanners(banners);
            fullBannerView.setVisibility(VISIBLE);
            contentView = fullBannerView;
        }
        if (bannerListView != null) {
            bannerListView.setVisibility(GONE);
        }
        if (threadListView != null) {
            threadListView.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }
    
    public void showThreadList(String threadSelectorTitle, List<NXToyCommunityThread> threads) {
        if (threadListView != null) {
            threadListView.setTitle(threadSelectorTitle);
            threadListView.setThreads(threads);
            threadListView.setVisibility(VISIBLE);
            contentView = threadListView;
        }
        if (fullBannerView != null) {
            fullBannerView.setVisibility(GONE);
        }
        if (bannerListView != null) {
            bannerListView.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }
}
