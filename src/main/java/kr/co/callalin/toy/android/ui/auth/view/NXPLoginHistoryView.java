/*
 * Wraps a data-bound layout that hosts one swappable content view and a progress overlay. The
 * constructor inflates the layout and adds its root. replaceContentView and setProgressVisibility
 * then act on the frames exposed by the binding.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpLoginHistoryViewBinding;

public class NXPLoginHistoryView extends ConstraintLayout {

    

    private void setBinding(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.nxp_login_history_view, null, false);
        addView(binding.getRoot());
    }

    private NxpLoginHistoryViewBinding binding;

    public NXPLoginHistoryView(Context context) {
        super(context);
        setBinding(context);
    }

    /**
     * 로그인 히스토리 컨텐츠 변경
     */
    public void replaceContentView(View contentView){
        // Clearing the frame first keeps exactly one content view in it at a time.
        getBinding().flHistory.removeAllViews();
        getBinding().flHistory.addView(contentView);
    }
    
    public NxpLoginHistoryViewBinding getBinding() {
        return binding;
    }
    
    public void setProgressVisibility(int visibility){
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        getBinding().flProgress.setVisibility(visibility);
    }


}
