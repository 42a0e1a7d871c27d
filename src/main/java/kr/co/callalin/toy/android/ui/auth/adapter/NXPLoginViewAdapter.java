/*
 * Shows one login button per membership kind in a RecyclerView, with item spacing that depends on
 * screen orientation. The given kinds are filtered and then sorted through NPLoginUIUtil before
 * any binding, and each bound button gets its kind as a tag and the single click listener passed
 * in. GridSpacingItemDecoration lays items out as one column in portrait and two in landscape.
 */
package kr.co.callalin.toy.android.ui.auth.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPLoginViewAdapter extends RecyclerView.Adapter<NXPLoginViewAdapter.ViewHolder> {

    private List<Integer> membershipList;
    private View.OnClickListener onClickListener;

    public NXPLoginViewAdapter(@NonNull List<Integer> membershipList, @NonNull View.OnClickListener onClickListener)
    {
        // Filtering comes before the sort, so only the displayed kinds are sorted, and
        // getItemCount and onBindViewHolder both read this list.
        this.membershipList = NPLoginUIUtil.filterDisplayableMembershipList(membershipList);

        this.onClickListener = onClickListener;

        NPLoginUIUtil.sortDisplayPriority(this.membershipList);
    }

    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public static final int PORTRAIT_SPAN_COUNT = 1;
        public static final int LANDSCAPE_SPAN_COUNT = 2;
        private Context context;

        public GridSpacingItemDecoration(Context context) {

            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int orientation = NPLoginUIUtil.getOrientation(context);
            int spanCount = orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT_SPAN_COUNT : LANDSCAPE_SPAN_COUNT;
            int spacing = context.getResources().getDimensionPixelOffset(R.dimen.login_selector_item_margin);

            int position = parent.getChildAdapterPosition(view);

            // Every item past the first row gets half the spacing on top, and the spanCount items
            // of the first row get none.
            if(position >= spanCount) {
                outRect.top = spacing / 2;
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // position + 1 is even for positions 1, 3 and 5, which is the second item of each
                // landscape row. Example with spacing 16: position 0 gets nothing, 1 gets left 16,
                // 2 gets top 8, and 3 gets top 8 and left 16.
                int rowCount = position + 1;

                if(rowCount % 2 == 0) { // only right column, on item per row
                    outRect.left = spacing;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return membershipList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        Button button;

        public ViewHolder(View view) {
            super(view);

            button = (Button)view.findViewById(R.id.login_button);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        int membershipKind = membershipList.get(position);
        int resBackground = NPLoginUIUtil.getLoginSelectorResourceId(membershipKind);

        // A kind with no selector resource (-1) returns before the button is touched, so a reused
        // holder keeps its previous text, tag and listener.
        if(resBackground == -1) {
            return;
        }

        // The tag lets the shared listener tell which kind the clicked button stands for.
        holder.button.setTag(membershipKind);
        holder.button.setText(NPLoginUIUtil.getLoginButtonDisplayText(membershipKind));
        holder.button.setBackgroundResource(resBackground);
        holder.button.setOnClickListener(onClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nxp_login_select_view_button, parent, false);

        return new ViewHolder(v);
    }
}
