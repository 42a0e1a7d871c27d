/*
 * One row of a terms list: a title, a button that opens the terms text, and a checkbox for
 * agreeing. initView looks up the four child views, and most setters forward to them, skipping
 * when a view was not found. setTermsItemEnabled uses the checkbox and title without that check.
 * Disabling greys the title and unchecks the box.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPTermsItem extends NXPLinearLayout {
    private LinearLayout termsItemLinearLayout;
    private TextView termsTitleTextView;
    private Button viewTermsButton;
    private CheckBox checkBoxButton;

    @Override
    protected void initView() {
        this.termsItemLinearLayout = findViewById(R.id.npterms_item);
        this.termsTitleTextView = findViewById(R.id.npterms_item_title);
        this.viewTermsButton = findViewById(R.id.npterms_item_view);
        this.checkBoxButton = findViewById(R.id.npterms_item_checkbox);
    }

    public NXPTermsItem(Context context) {
        super(context);
    }

    public NXPTermsItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutMarginBottom(int bottomMarginValue) {

        if (this.termsItemLinearLayout != null) {
            // The cast expects the row container's parent to give it LinearLayout params. The new
            // margin takes effect only through setLayoutParams below.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.termsItemLinearLayout.getLayoutParams();
            params.bottomMargin = bottomMarginValue;
            this.termsItemLinearLayout.setLayoutParams(params);
        }
    }

    public void setTermsTitle(String title) {
        if (this.termsTitleTextView != null)
            this.termsTitleTextView.setText(title);
    }

    /**
     * 약관 보기 버튼 클릭 이벤트 리스너 설정
     */
    public void setOnTermsViewButtonClickListener(View.OnClickListener onTermsViewButtonClickListener) {
        if (this.viewTermsButton != null)
            this.viewTermsButton.setOnClickListener(onTermsViewButtonClickListener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        if (this.checkBoxButton != null)
            this.checkBoxButton.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setCheckBoxChecked(boolean checked) {
        // setChecked fires any listener set through setOnCheckedChangeListener, but only when the
        // state actually changes.
        if (this.checkBoxButton != null)
            this.checkBoxButton.setChecked(checked);
    }

    public void setTermsItemEnabled(boolean enabled) {
        this.checkBoxButton.setEnabled(enabled);
        if (enabled) {
            // Enabled rows take their colour from a resource, so the resource value applies.
            // Disabled rows use plain gray.
            this.termsTitleTextView.setTextColor(NXResourcesUtil.getColorByResId(getContext(), R.color.nxp_color_black_normal));
        } else {
            this.termsTitleTextView.setTextColor(Color.GRAY);
            // Disabling also clears agreement, so a greyed-out row is left unchecked. This goes
            // through the checked-change listener if one is set.
            setCheckBoxChecked(false);
        }
    }
}
