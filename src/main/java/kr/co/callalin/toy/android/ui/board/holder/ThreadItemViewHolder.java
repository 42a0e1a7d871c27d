/*
 * Thin holder for one thread row: the constructor requires an NXPCommunityThreadItemType4, and
 * both setters cast itemView back to that type and forward the thread or click listener to it.
 */
package kr.co.callalin.toy.android.ui.board.holder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.toy.android.ui.board.view.type4.NXPCommunityThreadItemType4;

public class ThreadItemViewHolder extends RecyclerView.ViewHolder {

    public ThreadItemViewHolder(@NonNull NXPCommunityThreadItemType4 itemView) {
        super(itemView);
    }

    public void setThread(NXToyCommunityThread thread) {
        ((NXPCommunityThreadItemType4) itemView).setThread(thread);
    }

    public void setThreadClickListener(NXPCommunityThreadItemType4.OnClickThreadListener listener) {
        ((NXPCommunityThreadItemType4) itemView).setOnClickThreadListener(listener);
    }

}
