/*
 * Builds a fixed four-row community home screen: a main banner carousel, a sub-banner strip, a
 * thread page header and a paged thread list. setCommunityInfo copies the three lists from the
 * home result and works out the page count, and onBindViewHolder hands those lists, the
 * orientation and click forwarders to each row's holder. The adapter keeps the last holder it
 * created of each kind, so orientation changes reach the banner rows directly, and the header's
 * page buttons can move the thread list holder and update the header's page text. Call
 * setCommunityInfo before binding, since binding reads the stored lists and page count.
 */
package kr.co.callalin.toy.android.ui.board.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.toy.android.ui.board.holder.MainBannerViewHolder;
import kr.co.callalin.toy.android.ui.board.holder.SubBannerViewHolder;
import kr.co.callalin.toy.android.ui.board.holder.ThreadListViewHolder;
import kr.co.callalin.toy.android.ui.board.holder.ThreadTitleViewHolder;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener;

public class NXPCommunityHomeType4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants equal the row positions, so position 0 is always the main banner and
     * position 3 the thread list.
     */
    private static final int MAIN_BANNER = 0;
    private static final int SUB_BANNER = 1;
    private static final int THREAD_TITLE = 2;
    private static final int THREAD_LIST = 3;

    /**
     * getItemCount returns this regardless of data, so all four rows are created even when a list
     * is null.
     */
    private final int ITEM_COUNT = 4;
    /**
     * Threads per page, used only to derive maxPageCount here.
     */
    private final int THREAD_COUNT_PER_PAGE = 4;

    private List<NXToyCommunityBanner> mainBannerList;
    private List<NXToyCommunityBanner> subBannerList;
    private List<NXToyCommunityThread> threadList;

    private NXPCommunityBannerListener bannerClickListener;
    private NXPCommunityThreadListener threadClickListener;

    private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Stays 0 until setCommunityInfo sees a non-null thread list.
     */
    private int maxPageCount = 0;

    public NXPCommunityHomeType4Adapter() {
        super();
    }

    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        // communityInfo itself must not be null; a null home returns early and leaves all earlier
        // lists and the page count unchanged.
        NXToyCommunityHome communityHome = communityInfo.communityHome;
        if (communityHome == null) {
            return;
        }

        // Each place is checked separately, so a missing place keeps whatever list an earlier call
        // stored.
        if (communityHome.place1 != null) {
            mainBannerList = communityHome.place1.banners;
        }

        if (communityHome.place2 != null) {
            subBannerList = communityHome.place2.banners;
        }

        if (communityHome.place3 != null) {
            threadList = communityHome.place3.threads;

            if (threadList != null) {
                // Ceiling division: 9 threads give 9 / 4 = 2 plus 1 for the remainder, so 3 pages;
                // 8 give exactly 2; an empty list gives 0.
                maxPageCount = (threadList.size() / THREAD_COUNT_PER_PAGE) + (threadList.size() % THREAD_COUNT_PER_PAGE > 0 ? 1 : 0);
            }
        }
    }

    public void setBannerListener(NXPCommunityBannerListener listener) {
        bannerClickListener = listener;
    }

    public void setThreadListener(NXPCommunityThreadListener listener) {
        threadClickListener = listener;
    }

    /**
     * Clicks that arrive before a listener is set are dropped.
     */
    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerClickListener != null) {
            bannerClickListener.onClickBanner(banner);
        }
    }

    private void notifyOnClickThread(NXToyCommunityThread thread) {
        if (threadClickListener != null) {
            threadClickListener.onClickThread(thread);
        }
    }

    /**
     * Stored for holders bound later and also pushed to banner holders that already exist, so
     * visible rows update without a rebind.
     */
    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;

        if (mainBannerViewHolder != null) {
            mainBannerViewHolder.setScreenOrientation(orientation);
        }

        if (subBannerViewHolder != null) {
            subBannerViewHolder.setScreenOrientation(orientation);
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case MAIN_BANNER:
                return MAIN_BANNER;
            case SUB_BANNER:
                return SUB_BANNER;
            case THREAD_TITLE:
                return THREAD_TITLE;
            case THREAD_LIST:
                return THREAD_LIST;
            default:
                // Any position past 3 is returned as its own type, which onCreateViewHolder treats
                // as a thread list.
                return position;
        }
    }

    /**
     * Assigned in onCreateViewHolder and each holds the most recently created holder of its kind;
     * setScreenOrientation and moveThreadPage act through them.
     */
    private MainBannerViewHolder mainBannerViewHolder;
    private SubBannerViewHolder subBannerViewHolder;
    private ThreadTitleViewHolder threadTitleViewHolder;
    private ThreadListViewHolder threadListViewHolder;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case MAIN_BANNER:
                mainBannerViewHolder = new MainBannerViewHolder(context, inflater.inflate(R.layout.nxp_community_main_banner_view, parent, false));
                return mainBannerViewHolder;

            case SUB_BANNER:
                subBannerViewHolder = new SubBannerViewHolder(context, inflater.inflate(R.layout.nxp_community_sub_banner_view, parent, false));
                return subBannerViewHolder;

            case THREAD_TITLE:
                threadTitleViewHolder = new ThreadTitleViewHolder(inflater.inflate(R.layout.nxp_community_thread_title_view, parent, false));
                return threadTitleViewHolder;

            // Unknown view types fall through to the thread list layout.
            case THREAD_LIST:
            default:
                threadListViewHolder = new ThreadListViewHolder(context, inflater.inflate(R.layout.nxp_community_thread_list_view_type4, parent, false));
                return threadListViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MainBannerViewHolder) {
            MainBannerViewHolder mainBannerViewHolder = (MainBannerViewHolder) holder;

            // Each bind pushes the adapter's current orientation, banner list and a forwarder to
            // notifyOnClickBanner, so the row reflects the latest setCommunityInfo and
            // setScreenOrientation values.
            mainBannerViewHolder.setScreenOrientation(screenOrientation);
            mainBannerViewHolder.setBanners(mainBannerList);
            mainBannerViewHolder.setBannerClickListener(NXPCommunityHomeType4Adapter.this::notifyOnClickBanner);

        } else if (holder instanceof SubBannerViewHolder) {
            SubBannerViewHolder subBannerViewHolder = (SubBannerViewHolder) holder;

            subBannerViewHolder.setScreenOrientation(screenOrientation);
            subBannerViewHolder.setBanners(subBannerList);
            subBannerViewHolder.setBannerClickListener(NXPCommunityHomeType4Adapter.this::notifyOnClickBanner);

        } else if (holder instanceof ThreadListViewHolder) {
            ThreadListViewHolder threadListViewHolder = (ThreadListViewHolder) holder;

            // The whole thread list is handed over; paging within it is done through
            // moveThreadPage.
            threadListViewHolder.setThreadList(threadList);
            threadListViewHolder.setThreadClickListener(NXPCommunityHomeType4Adapter.this::notifyOnClickThread);

        } else if (holder instanceof ThreadTitleViewHolder) {
            ThreadTitleViewHolder threadTitleViewHolder = (ThreadTitleViewHolder) holder;

            threadTitleViewHolder.setMaxPageCount(maxPageCount);
            // Every bind resets the header to page 1, with maxPageCount as its limit.
            threadTitleViewHolder.setPageText(1);
            // Page button presses are routed to moveThreadPage.
            threadTitleViewHolder.setButtonClickListener(NXPCommunityHomeType4Adapter.this::moveThreadPage);
        }
    }

    @Override
    public int getItemCount() {
        return ITEM_COUNT;
    }

    /**
     * Moves the thread list holder one step in the given direction within maxPageCount, then
     * writes the page number it returns into the header. Does nothing until a thread list holder
     * has been created.
     */
    private void moveThreadPage(ThreadTitleViewHolder.NXToyCommunityPageButton direction) {
        if (threadListViewHolder != null) {
            int page = threadListViewHolder.moveThreadList(direction, maxPageCount);
            threadTitleViewHolder.setPageText(page);
        }
    }
}
