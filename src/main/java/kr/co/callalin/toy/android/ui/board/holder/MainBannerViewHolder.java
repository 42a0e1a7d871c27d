/*
 * Hosts a horizontal banner carousel inside one row. The constructor wires an
 * NXPCommunityMainBannerAdapter and a horizontal LinearLayoutManager into the inner RecyclerView.
 * setBanners hands the list to the adapter and attaches a scroll listener that jumps between
 * adapter positions, using the banner count as a modulus, so scrolling wraps around. The left
 * arrow is shown only while the first visible item is partly cut off. setScreenOrientation changes
 * the carousel's aspect ratio and makes the adapter redraw for the new orientation.
 */
package kr.co.callalin.toy.android.ui.board.holder;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.toy.android.ui.board.adapter.NXPCommunityMainBannerAdapter;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;

public class MainBannerViewHolder extends RecyclerView.ViewHolder {

    private final NXPCommunityMainBannerAdapter mainBannerAdapter;
    private final RecyclerView mainBannerRecyclerView;
    private final ImageView leftIndicator;
    private final ImageView rightIndicator;
    /**
     * Net count of forward jumps (to position 1) minus backward jumps (from position 0) made by
     * the scroll listener. It starts at 0, setBanners does not reset it, and a backward jump is
     * allowed only while it is nonzero.
     */
    private long scrolledItemPosition;

    public MainBannerViewHolder(@NonNull Context context, View itemView) {
        super(itemView);

        leftIndicator = itemView.findViewById(com.callalin.npaccount.R.id.mainBannerLeftIndicator);
        rightIndicator = itemView.findViewById(com.callalin.npaccount.R.id.mainBannerRightIndicator);
        mainBannerRecyclerView = itemView.findViewById(com.callalin.npaccount.R.id.mainBannerRecyclerView);

        mainBannerAdapter = new NXPCommunityMainBannerAdapter(context);
        // Adapter changes do not resize the inner RecyclerView, so its own size is not remeasured
        // on each update.
        mainBannerRecyclerView.setHasFixedSize(true);
        mainBannerRecyclerView.setAdapter(mainBannerAdapter);
        mainBannerRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        this.scrolledItemPosition = 0;
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space in the layout, so the carousel does not
     * shift when an arrow toggles.
     */
    private void setLeftIndicatorVisibility(boolean visible) {
        if (leftIndicator == null) {
            return;
        }
        if (visible) {
            leftIndicator.setVisibility(View.VISIBLE);
        } else {
            leftIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void setRightIndicatorVisibility(boolean visible) {
        if (rightIndicator == null) {
            return;
        }
        if (visible) {
            rightIndicator.setVisibility(View.VISIBLE);
        } else {
            rightIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setBannerClickListener(NXPCommunityBannerListener listener) {
        if (mainBannerAdapter != null) {
            mainBannerAdapter.setBannerClickListener(listener);
        }
    }


    public void setBanners(List<NXToyCommunityBanner> banners) {
        if (mainBannerAdapter == null || mainBannerRecyclerView == null) {
            return;
        }
        // A null or empty list hides both arrows and returns before the adapter or the scroll
        // listener is touched.
        if (banners == null || banners.size() <= 0) {
            setLeftIndicatorVisibility(false);
            setRightIndicatorVisibility(false);
            return;
        }
        mainBannerAdapter.setBanners(banners);

        mainBannerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                int fisrtVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                // The arrow shows while an item is partly scrolled off the left edge; for example,
                // first visible 2 and first completely visible 3 shows it, and resting on item 3
                // (both values 3) hides it.
                setLeftIndicatorVisibility(fisrtVisibleItemPosition != firstCompletelyVisibleItemPosition);


                // Example with getBannerSize() 3: positions 4, 7, and so on (remainder 1, but not
                // position 1 itself) go to the else branch, which jumps back to position 1 and
                // counts a forward wrap. Position 1 is excluded so it never jumps to itself.
                if ((fisrtVisibleItemPosition == 1) || (fisrtVisibleItemPosition % mainBannerAdapter.getBannerSize() != 1)) {
                    // Example with size 3: at position 5, 5 > 3 and 5 % 3 = 2 > 1, so it scrolls
                    // to 2. Position 6 has remainder 0, skips both cases and does nothing.
                    if ((fisrtVisibleItemPosition != 1) && (fisrtVisibleItemPosition > mainBannerAdapter.getBannerSize()) && (fisrtVisibleItemPosition % mainBannerAdapter.getBannerSize() > 1)) {
                        layoutManager.scrollToPosition(fisrtVisibleItemPosition % mainBannerAdapter.getBannerSize());
                    } else if (fisrtVisibleItemPosition == 0) {
                        if (scrolledItemPosition != 0) {
                            // At position 0 with a forward wrap recorded, it jumps to the position
                            // equal to the banner count (3 when size is 3). The negated current
                            // horizontal scroll offset is passed as that item's offset.
                            layoutManager.scrollToPositionWithOffset(mainBannerAdapter.getBannerSize(), -recyclerView.computeHorizontalScrollOffset());
                            scrolledItemPosition -= 1;
                        }
                    }
                } else {
                    layoutManager.scrollToPosition(1);
                    scrolledItemPosition += 1;
                }
            }
        });
    }

    public void setScreenOrientation(int screenOrientation) {
        if (mainBannerAdapter == null) {
            return;
        }
        if (mainBannerRecyclerView == null) {
            return;
        }
        // Both ratios keep height 146; landscape doubles the width part (660 vs 330). Any other
        // orientation value leaves the ratio unchanged, but the adapter is still told and
        // refreshed below.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // The cast requires the inner RecyclerView to sit in a ConstraintLayout; any other
            // parent's params throw ClassCastException.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mainBannerRecyclerView.getLayoutParams();
            layoutParams.dimensionRatio = "330:146";
            mainBannerRecyclerView.setLayoutParams(layoutParams);
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mainBannerRecyclerView.getLayoutParams();
            layoutParams.dimensionRatio = "660:146";
            mainBannerRecyclerView.setLayoutParams(layoutParams);
        }
        mainBannerAdapter.setScreenOrientation(screenOrientation);
        // Rebinds every item so each picks up the orientation just passed to the adapter.
        mainBannerAdapter.notifyDataSetChanged();
    }

}
