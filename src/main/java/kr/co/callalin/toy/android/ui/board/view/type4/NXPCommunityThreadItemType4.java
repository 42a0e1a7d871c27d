/*
 * Displays one thread row for the type 4 list. initView finds the title, board and date text views
 * and registers the base class's swallow click listener. setThread fills the texts and keeps the
 * thread, so that onSwallowClick can hand it to the OnClickThreadListener.
 */
package kr.co.callalin.toy.android.ui.board.view.type4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/**
 * One row of the type 4 home's thread list: the thread's title, its board and date; a tap hands
 * the thread to the listener. A null thread leaves the row empty.
 */
public class NXPCommunityThreadItemType4 extends NXPConstraintLayout {

    /**
     * The row's own callback type; callers adapt it to whatever listener they hold.
     */
    public interface OnClickThreadListener {
        void onClickThread(NXToyCommunityThread thread);
    }

    private TextView titleTextView;
    private TextView boardTextView;
    private TextView dateTextView;
    /**
     * Kept from the last setThread, so a tap reports the thread bound now, even if the row was
     * bound several times before.
     */
    private NXToyCommunityThread thread;
    private OnClickThreadListener onClickThreadListener;

    public NXPCommunityThreadItemType4(Context context) {
        super(context);
    }

    public NXPCommunityThreadItemType4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityThreadItemType4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.thread_title);
        boardTextView = findViewById(R.id.thread_board_title);
        dateTextView = findViewById(R.id.thread_create_date);
        // Registers the base class's onSwallowClickListener; the tap is handled in onSwallowClick
        // below.
        setOnClickListener(onSwallowClickListener);
    }

    @Override
    protected void onSwallowClick(View v) {
        // A tap with no listener, or with no thread bound, does nothing.
        if (onClickThreadListener != null && thread != null) {
            onClickThreadListener.onClickThread(thread);
        }
    }

    public void setOnClickThreadListener(OnClickThreadListener listener) {
        this.onClickThreadListener = listener;
    }

    public void setThread(NXToyCommunityThread thread) {
        this.thread = thread;
        // A null thread, or a null title, board title or date, shows as empty text, so a reused
        // row never keeps the old thread's text.
        setText(titleTextView, thread == null ? null : thread.title);
        setText(boardTextView, thread == null ? null : thread.boardTitle);
        setText(dateTextView, thread == null ? null : thread.createDate);
    }

    private static void setText(TextView textView, String text) {
        // Skips a text view missing from the layout and turns null into "".
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }
}
