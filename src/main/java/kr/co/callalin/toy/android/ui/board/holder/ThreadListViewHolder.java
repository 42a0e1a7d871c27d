/*
 * Shows a paged vertical thread list with an empty-state text and image. setThreadList hands the
 * adapter the threads and toggles the empty state by whether the list has items. moveThreadList
 * works out the new page from a left or right press and the last page number, stores it in
 * currentPage, tells the adapter which page to show, and returns it to the caller.
 */
package kr.co.callalin.toy.android.ui.board.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.toy.android.ui.board.adapter.NXPCommunityThreadListAdapter;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener;

public class ThreadListViewHolder extends RecyclerView.ViewHolder {

    private final NXPCommunityThreadListAdapter threadListAdapter;
    private final TextView noMainNewsTextView;
    private final ImageView noMainNewsImageView;
    /**
     * 1-based page shown by the adapter; each button press moves it by at most one, and a call
     * with lastPage 0 sets it to 0.
     */
    private int currentPage = 1;

    public ThreadListViewHolder(@NonNull Context context, View itemView) {
        super(itemView);

        RecyclerView threadListRecyclerView = itemView.findViewById(com.callalin.npaccount.R.id.threadListRecyclerView);

        threadListAdapter = new NXPCommunityThreadListAdapter(context);
        threadListRecyclerView.setAdapter(threadListAdapter);
        threadListRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        noMainNewsTextView = itemView.findViewById(com.callalin.npaccount.R.id.noMainNewsTextView);
        noMainNewsImageView = itemView.findViewById(com.callalin.npaccount.R.id.noMainNewsImageView);
    }

    /**
     * Example with lastPage 5: at page 5, RIGHT stays at 5 and LEFT gives 4; at page 1, LEFT stays
     * at 1.
     */
    private int calculatePage(ThreadTitleViewHolder.NXToyCommunityPageButton buttonDirection, int lastPage) {
        // Zero pages turns on the empty state and yields page 0. This method never hides the empty
        // state; only setThreadList does.
        if (lastPage == 0) {
            showNoMainNewsTextView(true);
            showNoMainNewsImageView(true);
            return 0;
        }
        switch (buttonDirection) {
            case LEFT:
                //페이지가 처음일 경우 변화 없음
                if (currentPage == 1) {
                    return currentPage;
                } else {
                    return currentPage - 1;
                }
            case RIGHT:
                //페이지가 마지막일 경우 변화 없음
                if (currentPage == lastPage) {
                    return currentPage;
                } else {
                    return currentPage + 1;
                }
            default:
                return currentPage;
        }
    }

    private void showNoMainNewsImageView(boolean show) {
        if (noMainNewsImageView != null) {
            noMainNewsImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showNoMainNewsTextView(boolean show) {
        if (noMainNewsTextView != null) {
            noMainNewsTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public int moveThreadList(ThreadTitleViewHolder.NXToyCommunityPageButton buttonType, int lastPage) {
        currentPage = calculatePage(buttonType, lastPage);
        // The page is set before the notifications so the rebind draws rows from the new page.
        threadListAdapter.setPage(currentPage);
        threadListAdapter.notifyItemRangeChanged(0, 5);
        threadListAdapter.notifyDataSetChanged();
        return currentPage;
    }

    public void setThreadClickListener(NXPCommunityThreadListener listener) {
        threadListAdapter.setThreadClickListener(listener);
    }

    public void setThreadList(List<NXToyCommunityThread> threads) {
        // Null or empty input shows the empty state, but it is still passed to the adapter,
        // including a null list.
        if (threads == null || threads.size() == 0) {
            showNoMainNewsTextView(true);
            showNoMainNewsImageView(true);
        } else {
            showNoMainNewsTextView(false);
            showNoMainNewsImageView(false);
        }
        threadListAdapter.setThreads(threads);
    }

}
