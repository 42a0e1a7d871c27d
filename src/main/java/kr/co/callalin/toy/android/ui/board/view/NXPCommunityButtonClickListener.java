package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.toy.android.ui.board.holder.ThreadTitleViewHolder;

/**
 * Receives the page button tapped in a thread title row.
 */
public interface NXPCommunityButtonClickListener {
    /**
     * 버튼 클릭 시 호출되는 callback functhion
     * @param button threadTitle 의 버튼
     */
    void onButtonClick(ThreadTitleViewHolder.NXToyCommunityPageButton button);
}
