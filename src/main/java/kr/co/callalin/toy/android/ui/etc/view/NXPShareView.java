/*
 * Builds a sharing panel that lists share targets in a grid fed by a caller-supplied ListAdapter,
 * with a title, a description and a close button. initView finds the child views once and hides
 * the back button. The setters fill text, attach the close listener or attach the adapter, doing
 * nothing when their view is missing.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPShareView extends NXPLinearLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private GridView shareGridView;
    private TextView descriptionTextView;

    public NXPShareView(Context context) {
        super(context);
    }

    public NXPShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPShareView(Context context, AttributeSet attrs, int layoutResID) {
        super(context, attrs, layoutResID);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);

        View backBtnView = findViewById(R.id.backBtn);

        if (backBtnView != null) {
            backBtnView.setVisibility(View.INVISIBLE);
        }

        // The description text goes into the view with this id, not into the header title.
        descriptionTextView = (TextView) findViewById(R.id.npshare_title);
        shareGridView = (GridView) findViewById(R.id.share_type_Info);
    }

    public void setDescriptionText(String description) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(description);
        }
    }

    /**
     * A null adapter is logged and ignored, so the grid keeps any adapter it already had. A
     * non-null adapter replaces the current one and the grid rebuilds its cells from it.
     */
    public void setListAdapter(ListAdapter adapter) {
        if (adapter == null) {
            ToyLog.d("NXPShareView Adapter is null");
            return;
        }

        if (shareGridView != null) {
            shareGridView.setAdapter(adapter);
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
