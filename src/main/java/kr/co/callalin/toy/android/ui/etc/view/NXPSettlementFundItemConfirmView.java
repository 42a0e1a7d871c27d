/*
 * Shows an item's name and price, a list of tappable terms rows, and a confirm button. initView
 * finds the child views and hides the back button by default; setBackButtonVisibility can show it
 * again. Callers fill the panel through setters that do nothing when their view is missing. Terms
 * rows are added one by one with addTerm.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSettlementFundItemConfirmView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView itemNameTextView;
    private TextView itemPriceTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private LinearLayout termsLinearLayout;
    private Button confirmButton;

    public NXPSettlementFundItemConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs, int layoutResID) {
        super(context, attrs, layoutResID);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        // This happens in initView, so callers must call setBackButtonVisibility after
        // initialisation to reveal the button.
        backButton.setVisibility(View.INVISIBLE);

        itemNameTextView = (TextView) findViewById(R.id.tvItemName);
        itemPriceTextView = (TextView) findViewById(R.id.tvItemPrice);
        termsLinearLayout = (LinearLayout) findViewById(R.id.tvTermsListLayout);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBackButtonVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    public void setItemNameText(String itemNameText) {
        if (itemNameTextView != null) {
            itemNameTextView.setText(itemNameText);
        }
    }

    public void setItemPriceText(String itemPriceText) {
        if (itemPriceTextView != null) {
            itemPriceTextView.setText(itemPriceText);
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

    /**
     * Each call inflates a new row and appends it below the earlier ones. Calling it twice with
     * the same text adds two rows, and nothing here removes rows. The inflated root must be a
     * TextView or the cast throws. Because it is inflated with no parent, addView gives it the
     * layout's default layout parameters.
     */
    public void addTerm(String text, OnClickListener listener) {
        if (termsLinearLayout != null) {
            TextView textView = (TextView) View.inflate(getContext(), R.layout.nxp_settlement_fund_item_terms, null);
            textView.setText(text);
            // A colour state list lets the row change colour by state, such as when pressed,
            // rather than using one fixed colour.
            textView.setTextColor(NXResourcesUtil.getColorStateListByResId(getContext(), R.color.common_text_button_black_selector));
            textView.setOnClickListener(listener);
            termsLinearLayout.addView(textView);
        }
    }

    /**
     * Replaces any earlier text and listener on the confirm button.
     */
    public void setOnConfirmButton(String text, OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setText(text);
            confirmButton.setOnClickListener(listener);
        }
    }

    public void setTitle(String titleText) {
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
    }
}
