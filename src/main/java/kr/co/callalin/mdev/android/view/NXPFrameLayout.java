package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Base of the SDK's FrameLayout views: initView runs once the children are inflated, and
 * onSwallowClickListener hands clicks, repeated ones swallowed, to onSwallowClick.
 */
public class NXPFrameLayout extends FrameLayout {
    protected final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            NXPFrameLayout.this.onSwallowClick(v);
        }
    };

    public NXPFrameLayout(Context context) {
        super(context);
    }

    public NXPFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /** Looks up the children and sets them up; called once inflation has finished. */
    protected void initView() {
    }

    /** A click on a view that uses onSwallowClickListener. */
    protected void onSwallowClick(View v) {
    }
}
