/*
 * Inflates nxp_user_info_view through data binding in every constructor and adds its root as a
 * child. It exposes the binding so that callers and the two setters can reach the login-history
 * button and switch.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpUserInfoViewBinding;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

public class NXPUserInfoView extends NXPConstraintLayout {

    private NxpUserInfoViewBinding binding;

    public NXPUserInfoView(Context context) {
        super(context);

        setBinding(context);
    }

    public NXPUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBinding(context);
    }

    public NXPUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBinding(context);
    }

    private void setBinding(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent and not attached, then added by hand below. The binding must
        // exist before initView or any setter runs.
        binding = DataBindingUtil.inflate(inflater, R.layout.nxp_user_info_view, null, false);

        View view = binding.getRoot();

        addView(view);

        initView();
    }

    public NxpUserInfoViewBinding getBinding() {
        return binding;
    }

    @Override
    protected void initView() {

    }

    /**
     * Relies on the binding set in the constructor. It only toggles the enabled state and leaves
     * click handling to whoever uses getBinding.
     */
    public void setDeleteLoginHistoryButtonEnable(boolean enable) {
        getBinding().btnDeleteLoginHistory.setEnabled(enable);
    }

    /**
     * Enables or disables the switch without changing its checked state.
     */
    public void setLoginHistoryExposureEnable(boolean enable) {
        getBinding().switchLoginHistoryExposure.setEnabled(enable);
    }
}
