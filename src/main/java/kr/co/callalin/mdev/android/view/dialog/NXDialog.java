/*
 * A Dialog that keeps its construction Context so it can build overlay views. addClickArea turns
 * an NXTouchArea rectangle into a clickable RelativeLayout with a selector background, attaches it
 * to a container the caller supplies, and returns the new view so the caller can adjust or remove
 * it later.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.callalin.npaccount.R;

public class NXDialog extends Dialog {

    private Context mContext;

    public NXDialog(Context context) {
        super(context);
        mContext = context;
    }

    public NXDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The rectangle's edge differences give the size, and its left and top edges become margins,
     * so the container's top-left corner is the origin; for example NXTouchArea(10, 20, 110, 70)
     * gives a 100 by 50 area placed 10 across and 20 down.
     */
    public View addClickArea(@NonNull NXTouchArea touchArea, @NonNull ViewGroup viewGroup,
            View.OnClickListener onClickListener) {

        RelativeLayout test = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.width = touchArea.right - touchArea.left;
        buttonParams.height = touchArea.bottom - touchArea.top;
        buttonParams.topMargin = touchArea.top;
        buttonParams.leftMargin = touchArea.left;
        test.setLayoutParams(buttonParams);
        test.setBackgroundResource(R.drawable.dialog_click_area_selector);
        test.setClickable(true);
        test.setOnClickListener(onClickListener);
        viewGroup.addView(test);
        return test;
    }

    /**
     * A non-static inner class, so it is created through an NXDialog instance, as in dialog.new
     * NXTouchArea(l, t, r, b).
     */
    public class NXTouchArea {

        int left;
        int top;
        int right;
        int bottom;

        public NXTouchArea(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
