/*
 * Feeds a RecyclerView with a login history list framed by a header row and a footer row, and adds
 * a divider decoration that a data binding layout can set. The constructor copies the entries into
 * a private list with null slots for the header and footer, plus one null slot for an empty row
 * when no list is given. getItemViewType picks the type from the position alone. Header, footer
 * and empty rows are configured once when their holders are built, and only data rows are rebound
 * per position. Every row binding shares the orientation and email-visibility observables, so
 * changing them updates all rows.
 */
package kr.co.callalin.toy.android.ui.auth.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpLoginHistoryDataRowBinding;
import com.callalin.npaccount.databinding.NxpLoginHistoryFooterRowBinding;
import com.callalin.npaccount.databinding.NxpLoginHistoryHeaderRowBinding;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;

public class NXPLoginHistoryListAdapter extends RecyclerView.Adapter<NXPLoginHistoryListAdapter.LoginHistoryRowViewHolder> {

    private final Context context;
    private final ObservableInt orientation;
    private final ObservableBoolean isEmailShown;
    private final List<NXPToyLoginHistory> historyList;
    /**
     * These view type codes are returned by getItemViewType and switched on in onCreateViewHolder,
     * and only the position decides among them.
     */
    private final int VIEWTYPE_HEADER = 0;
    private final int VIEWTYPE_FOOTER = 1;
    private final int VIEWTYPE_DATA = 2;
    /**
     * Set only when the given list is null, and it turns every data-type holder into an empty-row
     * holder.
     */
    private boolean isNoData = false;
    private NXClickListener onSwallowClickShowEmailListener;

    public NXPLoginHistoryListAdapter(@NonNull Context context, @Nullable List<NXPToyLoginHistory> historyList
                                      , ObservableInt orientation, ObservableBoolean isEmailShown) {

        this.context = context;
        this.orientation = orientation;
        this.isEmailShown = isEmailShown;
        // Example: four entries give header, four entries and footer, which is six items with data
        // at positions 1 to 4. A null list gives three items whose middle one is the empty row. An
        // empty non-null list gives only the header and footer, and isNoData stays false.
        this.historyList = new ArrayList<>();

        // for header view
        this.historyList.add(null);

        // for data
        if (historyList == null) {
            // for not found data
            this.historyList.add(null);
            isNoData = true;
        }
        else {
            this.historyList.addAll(historyList);
        }

        // for footer view
        this.historyList.add(null);
    }

    @BindingAdapter("itemDecoration")
    public static void setItemDecoration(RecyclerView view, int dividerRes) {
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(view.getContext(), dividerRes);
        view.addItemDecoration(dividerItemDecorator);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public int getItemViewType(int position) {

        if(position == 0) {
            // header
            return VIEWTYPE_HEADER;
        } else if(position == getItemCount() - 1) {
            // footer
            return VIEWTYPE_FOOTER;
        }

        return VIEWTYPE_DATA;
    }

    /**
     * The footer holder reads this field when it is built, so the listener must be set before the
     * footer row is created; a later call does not reach an existing footer.
     */
    public void setOnSwallowClickShowEmailListener(NXClickListener onClickListener) {
        onSwallowClickShowEmailListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull LoginHistoryRowViewHolder viewHolder, int position) {

        // Header, footer and empty holders are fully set up in setBinding, and this type check
        // also keeps the null placeholder slots away from initView.
        if(viewHolder instanceof HistoryDataRowViewHolder) {

            NXPToyLoginHistory loginHistory = historyList.get(position);
            ((HistoryDataRowViewHolder) viewHolder).initView(loginHistory);
        }
    }

    @NonNull
    @Override
    public LoginHistoryRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case VIEWTYPE_HEADER:
                view = inflater.inflate(R.layout.nxp_login_history_header_row, parent, false);
                return new HeaderRowViewHolder(view);

            case VIEWTYPE_FOOTER:
                view = inflater.inflate(R.layout.nxp_login_history_footer_row, parent, false);
                return new FooterRowViewHolder(view);

            case VIEWTYPE_DATA:
            default:
                // In the empty case the single middle slot gets the empty-row layout, so no data
                // rows are created.
                if(isNoData) {
                    view = inflater.inflate(R.layout.nxp_login_history_empty_row, parent, false);
                    return new EmptyHistoryRowViewHolder(view);
                } else {
                    view = inflater.inflate(R.layout.nxp_login_history_data_row, parent, false);
                    return new HistoryDataRowViewHolder(view);
                }
        }
    }

    protected abstract class LoginHistoryRowViewHolder extends RecyclerView.ViewHolder {

        public LoginHistoryRowViewHolder(@NonNull View itemView) {
            super(itemView);
            // This calls the subclass setBinding from the base constructor, which runs before
            // subclass field initializers. It only works because rowBinding in
            // HistoryDataRowViewHolder has no initializer, and adding one such as = null would
            // wipe the binding just stored.
            setBinding();
        }

        public abstract void setBinding();
    }

    public class HistoryDataRowViewHolder extends LoginHistoryRowViewHolder {

        private NxpLoginHistoryDataRowBinding rowBinding;

        public HistoryDataRowViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void setBinding() {
            rowBinding = DataBindingUtil.bind(itemView);

            if(rowBinding != null) {

                rowBinding.setOrientation(orientation);
                rowBinding.setIsEmailShown(isEmailShown);
            }
        }

        public void initView(@NonNull NXPToyLoginHistory loginHistory) {

            // Only the login history changes per bind, because orientation and email visibility
            // were set once when the holder was built.
            rowBinding.setLoginHistory(loginHistory);
        }
    }

    public class HeaderRowViewHolder extends LoginHistoryRowViewHolder {

        public HeaderRowViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void setBinding() {

            NxpLoginHistoryHeaderRowBinding rowBinding = DataBindingUtil.bind(itemView);

            if(rowBinding != null) {

                rowBinding.setOrientation(orientation);
                rowBinding.setIsEmailShown(isEmailShown);
                rowBinding.setIsNoData(isNoData);
            }
        }
    }

    public class FooterRowViewHolder extends LoginHistoryRowViewHolder {

        public FooterRowViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void setBinding() {

            NxpLoginHistoryFooterRowBinding rowBinding = DataBindingUtil.bind(itemView);

            if(rowBinding != null) {

                rowBinding.setOrientation(orientation);
                rowBinding.setIsEmailShown(isEmailShown);
                rowBinding.setIsNoData(isNoData);
                rowBinding.setOnClickShowAccountEmailInfo(onSwallowClickShowEmailListener);
            }
        }
    }

    public class EmptyHistoryRowViewHolder extends LoginHistoryRowViewHolder {

        public EmptyHistoryRowViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void setBinding() {

            DataBindingUtil.bind(itemView);
        }
    }

    private static class DividerItemDecorator extends RecyclerView.ItemDecoration {

        private final Drawable mDivider;

        public DividerItemDecorator(Context context, int drawableRes) {

            mDivider = ContextCompat.getDrawable(context, drawableRes);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // The loop stops before the last attached child, so dividers appear only between
            // visible rows, and zero or one child draws nothing.
            int childCount = parent.getChildCount();

            // no divider below the last child
            for (int i = 0; i <= childCount - 2; i++) {

                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child bottom of 200 px, a bottom margin of 8 and a drawable height of
                // 2 give a divider from 208 to 210 across the padded width.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
