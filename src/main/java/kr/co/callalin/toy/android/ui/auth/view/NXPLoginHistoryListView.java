/*
 * Shows login histories in a RecyclerView inside a data-bound layout, sharing the orientation and
 * email-visibility flags with the list adapter. The constructor inflates the layout and binds
 * orientation. setLoginHistories stores a list and runs initView, which builds a new adapter from
 * the current list, orientation, email flag and click listener, and attaches the binding root
 * once. setOrientation replaces the shared orientation on this view and on the binding. An adapter
 * that was already built keeps the orientation it was given until initView runs again.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpLoginHistoryListViewBinding;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;
import kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginHistoryListAdapter;

public class NXPLoginHistoryListView extends NXPConstraintLayout {

    public static String TAG = "NXPLoginHistoryDetailView";
    private NxpLoginHistoryListViewBinding binding;
    /**
     * Starts as an empty list, so initView can build an adapter before any histories are set.
     */
    private List<NXPToyLoginHistory> histories = new ArrayList<>();
    private ObservableBoolean isEmailShown;
    private NXClickListener onSwallowClickShowEmailListener;
    private ObservableInt orientation;

    public NXPLoginHistoryListView(Context context, ObservableInt orientation, ObservableBoolean isEmailShown,
                                   NXClickListener onSwallowClickShowEmailListener) {
        super(context);
        // Runs before the fields below are assigned. It only needs the orientation argument, which
        // it passes straight to the binding.
        setBinding(context, orientation);
        this.orientation = orientation;
        this.isEmailShown = isEmailShown;
        this.onSwallowClickShowEmailListener = onSwallowClickShowEmailListener;
    }

    private void setBinding(Context context, ObservableInt orientation) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.nxp_login_history_list_view, null, false);
        binding.setOrientation(orientation);
    }

    public NxpLoginHistoryListViewBinding getBinding() {
        return binding;
    }

    @Override
    protected void initView() {
        NXPLoginHistoryListAdapter loginHistoryListAdapter = new NXPLoginHistoryListAdapter(getContext(), histories, orientation, isEmailShown);
        // With change animations off, an item update redraws its row in place instead of
        // cross-fading between old and new views.
        RecyclerView.ItemAnimator animator = binding.rvLoginHistory.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        loginHistoryListAdapter.setOnSwallowClickShowEmailListener(onSwallowClickShowEmailListener);
        binding.rvLoginHistory.setAdapter(loginHistoryListAdapter);
        // The binding root is added only once; a view that already has a parent throws
        // IllegalStateException on a second addView.
        if (binding.getRoot().getParent() == null) {
            addView(binding.getRoot());
        }
    }

    public void setLoginHistories(List<NXPToyLoginHistory> histories) {
        // The caller's list is kept by reference and handed to the adapter that initView builds
        // next.
        this.histories = histories;
        initView();
    }

    public void setOrientation(ObservableInt orientation) {
        this.orientation = orientation;
        getBinding().setOrientation(orientation);
    }


    public NXPLoginHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Instances inflated from layout XML bind a null orientation and leave the email flag and
        // click listener null. Orientation can be supplied later through setOrientation.
        setBinding(context, null);
    }

    public NXPLoginHistoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBinding(context, null);
    }
}
