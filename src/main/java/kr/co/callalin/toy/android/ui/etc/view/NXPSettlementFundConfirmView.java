/*
 * Wraps a yes/no confirmation panel with a title, a description, close and back buttons, and two
 * answer buttons. initView looks up the child views once, and each public setter then fills in
 * text or attaches a click listener. Each setter does nothing if its view was not found.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSettlementFundConfirmView extends NXPLinearLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private Button noButton;
    private Button yesButton;
    private TextView descriptionTextView;


    public NXPSettlementFundConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs, int layoutResID) {
        super(context, attrs, layoutResID);
    }

    /**
     * The casts assume the layout's views have these exact types; a view of another type throws
     * ClassCastException here. Unlike the sibling panels, this one leaves the back button visible.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        descriptionTextView = (TextView) findViewById(R.id.tvDesc);
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);
    }

    public void setDescriptionText(String description) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(description);
        }
    }

    /**
     * Text and listener are set together. A later call replaces both, because a view holds only
     * one click listener.
     */
    public void setNoButton(String text, OnClickListener listener) {
        if (noButton != null) {
            noButton.setText(text);
            noButton.setOnClickListener(listener);
        }
    }

    public void setOnBackButtonClickListener(OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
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

    /**
     * Mirrors setNoButton. The caller decides through the two listeners what each answer does.
     */
    public void setYesButton(String text, OnClickListener listener) {
        if (yesButton != null) {
            yesButton.setText(text);
            yesButton.setOnClickListener(listener);
        }
    }
}
