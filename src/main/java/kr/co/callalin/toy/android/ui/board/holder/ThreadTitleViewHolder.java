/*
 * Header row for the thread list. It sets the localized title, shows the current and maximum page
 * as, for example, "3" and "/7", and turns arrow clicks into NXToyCommunityPageButton events sent
 * to a listener. It does not change pages itself. setMaxPageCount must be called before
 * setPageText, because setPageText reads maxPageCount to decide whether anything is shown.
 */
package kr.co.callalin.toy.android.ui.board.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityButtonClickListener;

public class ThreadTitleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Direction of a page arrow, with LEFT 0 and RIGHT 1 as its numeric value;
     * ThreadListViewHolder.calculatePage switches on these constants.
     */
    public enum NXToyCommunityPageButton {
        LEFT(0),
        RIGHT(1);

        private final int value;

        NXToyCommunityPageButton(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    private final ImageButton leftButton;
    private final ImageButton rightButton;
    private final TextView pageText;
    private final TextView maxPageText;
    private final TextView titleText;
    /**
     * Null until setButtonClickListener is called; clicks before then are dropped.
     */
    private NXPCommunityButtonClickListener NXPCommunityButtonClickListener;
    private int maxPageCount = 0;

    public ThreadTitleViewHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(com.callalin.npaccount.R.id.titleText);
        if (titleText != null) {
            titleText.setText(NXToyLocaleManager.getInstance().getString(com.callalin.npaccount.R.string.npres_community_title_text_type4));
        }

        pageText = itemView.findViewById(com.callalin.npaccount.R.id.pageText);
        maxPageText = itemView.findViewById(com.callalin.npaccount.R.id.maxPageText);

        // Unlike the text views, both buttons are used without a null check, so the layout must
        // contain buttonLeft and buttonRight.
        leftButton = itemView.findViewById(com.callalin.npaccount.R.id.buttonLeft);
        leftButton.setOnClickListener(v -> {
            notifyButtonClicked(NXToyCommunityPageButton.LEFT);
        });

        rightButton = itemView.findViewById(com.callalin.npaccount.R.id.buttonRight);
        rightButton.setOnClickListener(v -> {
            notifyButtonClicked(NXToyCommunityPageButton.RIGHT);
        });
    }

    public void notifyButtonClicked(NXToyCommunityPageButton buttonDirection) {
        if (NXPCommunityButtonClickListener != null) {
            NXPCommunityButtonClickListener.onButtonClick(buttonDirection);
        }
    }

    public void setButtonClickListener(NXPCommunityButtonClickListener listener) {
        this.NXPCommunityButtonClickListener = listener;
    }

    /**
     * Only stored here; the visible counters change at the next setPageText call.
     */
    public void setMaxPageCount(int maxPageCount) {
        this.maxPageCount = maxPageCount;
    }

    public void setPageText(int currentPage) {
        // If either text view is missing, the method does nothing, including the arrow visibility.
        if (pageText == null || maxPageText == null) {
            return;
        }
        // With no pages, hides the counters and both arrows. They are shown again once pages
        // appear later.
        if (maxPageCount == 0) {
            pageText.setVisibility(View.GONE);
            maxPageText.setVisibility(View.GONE);
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }

            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }

            return;
        }

        pageText.setVisibility(View.VISIBLE);
        maxPageText.setVisibility(View.VISIBLE);
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
        }

        if (rightButton != null) {
            rightButton.setVisibility(View.VISIBLE);
        }

        // Example: currentPage 3 with maxPageCount 7 shows "3" and "/7". currentPage is not
        // checked against maxPageCount.
        pageText.setText(String.format("%d", currentPage));
        maxPageText.setText(String.format("/%d", maxPageCount));
    }

}
