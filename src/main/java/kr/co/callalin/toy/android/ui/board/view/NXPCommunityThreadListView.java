/*
 * Shows a title, a vertical RecyclerView of threads fed by an NXPCommunityThreadListAdapter, and a
 * no-news text. initView finds the three child views and creates the adapter, so setThreads and
 * setThreadListener expect initView to have run. setThreads both refills the adapter and switches
 * the no-news text.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.toy.android.ui.board.adapter.NXPCommunityThreadListAdapter;

/**
 * The home's thread list under its title; an empty list shows the no-news text instead.
 */
public class NXPCommunityThreadListView extends NXPConstraintLayout implements NXPCommunityContentView {
    private TextView titleTextView;
    private TextView noThreadTextView;
    private NXPCommunityThreadListAdapter adapter;

    public NXPCommunityThreadListView(Context context) {
        super(context);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.thread_list_title);
        noThreadTextView = findViewById(R.id.noMainNewsTextView);
        RecyclerView recyclerView = findViewById(R.id.threadListRecyclerView);
        adapter = new NXPCommunityThreadListAdapter(getContext());
        // Without the recycler view, the adapter is still created and receives threads, but is
        // never attached.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
    }

    public void setTitle(String title) {
        // A layout without the title view ignores the title.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setThreads(List<NXToyCommunityThread> threads) {
        // The list goes to the adapter as given, including null.
        adapter.setThreads(threads);
        if (noThreadTextView != null) {
            // A null or empty list shows the no-news text; e.g. three threads hide it with GONE.
            noThreadTextView.setVisibility(threads == null || threads.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        // Taps on thread rows travel through the adapter to this listener.
        adapter.setThreadClickListener(threadListener);
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        // The orientation value itself is ignored; only a new layout pass is requested.
        requestLayout();
    }
}
