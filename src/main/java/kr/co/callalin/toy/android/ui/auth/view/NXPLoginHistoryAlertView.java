/*
 * Builds a view that shows a login-history alert by inflating a data-bound layout and giving the
 * alert type to the binding to display. The constructor runs setBinding, which inflates the
 * layout, adds its root as the only child and then sets the binding variable.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpLoginHistoryAlertViewBinding;

import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;

public class NXPLoginHistoryAlertView extends ConstraintLayout {

    private NxpLoginHistoryAlertViewBinding binding;

    private void setBinding(@NonNull Context context, NXPLoginHistoryAlertType loginHistoryAlertType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent and not attached, so the addView below is the one place where
        // the root joins this layout.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.nxp_login_history_alert_view, null, false);
        addView(binding.getRoot());
        binding.setLoginHistoryAlertType(loginHistoryAlertType);
    }

    public NXPLoginHistoryAlertView(@NonNull Context context, NXPLoginHistoryAlertType loginHistoryAlertType) {
        super(context);
        setBinding(context, loginHistoryAlertType);
    }
}
