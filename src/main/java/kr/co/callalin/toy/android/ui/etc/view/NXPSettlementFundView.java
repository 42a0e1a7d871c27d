/*
 * Builds a panel that shows a birthday value, a description, and a confirm button the caller can
 * enable or disable. initView finds the child views and hides the back button. The setters then
 * push text, click listeners and the enabled state into those views, doing nothing when a view is
 * missing. The birthday field takes a click listener, so the caller controls what happens when it
 * is tapped.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSettlementFundView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageButton closeButton;
    private TextView birthDayText;
    private Button confirmButton;

    public NXPSettlementFundView(Context context) {
        super(context);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs, int layoutResID) {
        super(context, attrs, layoutResID);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);

        // This is looked up as a plain View and null-checked, so a layout without a back button is
        // accepted.
        View backBtnView = findViewById(R.id.backBtn);

        if (backBtnView != null) {
            backBtnView.setVisibility(View.INVISIBLE);
        }

        descriptionTextView = (TextView) findViewById(R.id.tvDesc);
        // This is cast to TextView, which an EditText also satisfies, so either view type in the
        // layout works here.
        birthDayText = (TextView) findViewById(R.id.etBirthDay);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
    }

    public void setBirthDay(String birthDay) {
        if (birthDayText != null) {
            birthDayText.setText(birthDay);
        }
    }

    public void setConfirmButton(String confirmText, OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
            confirmButton.setOnClickListener(listener);
        }
    }

    /**
     * The button keeps its enabled state until this is called again; this class never changes it
     * by itself.
     */
    public void setConfirmButtonEnabled(boolean enabled) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
        }
    }

    public void setDescriptionText(String description) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(description);
        }
    }

    /**
     * The value shown comes only from setBirthDay. This listener only receives the tap.
     */
    public void setOnBirthDayEditTextClickListener(OnClickListener listener) {
        if (birthDayText != null) {
            birthDayText.setOnClickListener(listener);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setTitle(String titleText) {
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
    }
}
