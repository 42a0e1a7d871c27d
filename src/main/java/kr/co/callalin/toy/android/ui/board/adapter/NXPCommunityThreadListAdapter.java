/*
 * Shows one page of up to four threads from a stored list. setPage takes a 1-based page number and
 * stores it 0-based, and getItemCount and getThread offset each position by page × 4. setThreads
 * replaces the list and refreshes the view, but setPage does not, so the caller must refresh the
 * adapter after changing pages. Clicks go through notifyOnClickThread to the listener set with
 * setThreadClickListener.
 */
package kr.co.callalin.toy.android.ui.board.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.toy.android.ui.board.holder.ThreadItemViewHolder;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener;
import kr.co.callalin.toy.android.ui.board.view.type4.NXPCommunityThreadItemType4;

public class NXPCommunityThreadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<NXToyCommunityThread> threads;
    private NXPCommunityThreadListener threadClickListener;

    /**
     * Zero-based page index, so the first page starts at index 0.
     */
    private int page = 0;

    public NXPCommunityThreadListAdapter(Context context) {
        super();

        this.threads = new ArrayList<>();
        this.context = context;
    }

    /**
     * Page 2 is stored as 1, so the page starts at index 4.
     */
    public void setPage(int page) {
        this.page = page - 1;
    }

    /**
     * Copies the entries, with null just emptying the list, and notifies the adapter so the
     * current page is redrawn.
     */
    public void setThreads(List<NXToyCommunityThread> threads) {
        this.threads.clear();

        if (threads != null) {
            this.threads.addAll(threads);
        }

        notifyDataSetChanged();
    }

    public void setThreadClickListener(NXPCommunityThreadListener threadClickListener) {
        this.threadClickListener = threadClickListener;
    }

    private void notifyOnClickThread(NXToyCommunityThread thread) {
        if (threadClickListener != null) {
            threadClickListener.onClickThread(thread);
        }
    }

    /**
     * Stored page 1 with position 2 gives index 6; negative positions and indexes past the end
     * return null.
     */
    private NXToyCommunityThread getThread(int position) {
        int index = (page * 4) + position;

        if ((position < 0) || (index >= threads.size())) {
            return null;

        } else {
            return threads.get(index);
        }
    }

    @Override
    public int getItemCount() {
        // 10 threads on stored page 2 give min(4, 10 − 8) = 2 items; every full page gives 4.
        return Math.min(4, threads.size() - (page * 4));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NXToyCommunityThread thread = getThread(position);

        if (holder instanceof ThreadItemViewHolder) {
            ThreadItemViewHolder itemViewHolder = (ThreadItemViewHolder) holder;

            itemViewHolder.setThread(thread);
            // A null thread clears any listener left by an earlier bind of this recycled holder.
            if (thread == null) {
                itemViewHolder.setThreadClickListener(null);

            } else {
                itemViewHolder.setThreadClickListener(NXPCommunityThreadListAdapter.this::notifyOnClickThread);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout root must be an NXPCommunityThreadItemType4; the click listener is attached
        // on bind, not here.
        NXPCommunityThreadItemType4 itemView = (NXPCommunityThreadItemType4) LayoutInflater
                .from(context)
                .inflate(R.layout.nxp_community_thread_item_type4, parent, false);

        return new ThreadItemViewHolder(itemView);
    }
}
