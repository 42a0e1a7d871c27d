/*
 * Full-screen alert view: initView finds the title, the message text and the positive, negative
 * and close buttons in the inflated layout. It routes clicks on all three buttons through one
 * NXClickListener, which picks the caller's listener by view id. Callers fill text and register
 * listeners through the base-class setters. The header, footer, scrolling and message height
 * setters are accepted but do nothing in this variant.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPFullAlertView extends NXPAlertViewBase {

    /**
     * These stay null until initView runs, and also when the layout lacks the id; every setter
     * checks for null, so calls made before initView are silently ignored.
     */
    private TextView titleTextView;
    private TextView contentsTextView;
    private Button positiveButton; // 확인
    private Button negativeButton; // 취소

    /**
     * The shared handler reads these callbacks at click time, not at registration, so they can be
     * set before or after initView and replaced later; a null one makes that click do nothing.
     */
    private View.OnClickListener closeButtonClickListener;
    private View.OnClickListener positiveButtonClickListener;
    private View.OnClickListener negativeButtonClickListener;

    /**
     * A single handler serves all three buttons. It compares the clicked view's id with the close,
     * negative and positive ids and passes the same View to the matching stored listener; any
     * other id falls through with no action.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();
            if (id == R.id.closeBtn){
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else if (id == R.id.fullAlertViewNegativeButton){
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(view);
                }
            } else if (id == R.id.fullAlertViewPositiveButton){
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(view);
                }
            }

        }
    };


    public NXPFullAlertView(@NonNull Context context) {
        super(context);
    }

    public NXPFullAlertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPFullAlertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // findViewById searches this view's own hierarchy, so the layout must already be inflated
        // when initView is called.
        titleTextView = (TextView)findViewById(R.id.title);
        contentsTextView = (TextView)findViewById(R.id.fullAlertViewContentsTextView);

        positiveButton = (Button)findViewById(R.id.fullAlertViewPositiveButton);
        if (positiveButton != null){
            positiveButton.setOnClickListener(onSwallowClickListener);
        }

        negativeButton = (Button)findViewById(R.id.fullAlertViewNegativeButton);
        if (negativeButton != null){
            negativeButton.setOnClickListener(onSwallowClickListener);
        }

        // The close button is kept only as a local, because after wiring the shared click handler
        // nothing else here touches it.
        View closeButton = findViewById(R.id.closeBtn);

        if (closeButton != null){
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    @Override
    public void setHeader(String headerMsg) {
        // do nothing
    }

    @Override
    public void setMessage(String message) {
        if (contentsTextView != null){
            contentsTextView.setText(message);
        }
    }

    @Override
    public void setFooter(String footerMsg) {
        // do nothing
    }

    @Override
    public void setTitle(String title) {
        if (titleTextView != null){
            titleTextView.setText(title);
        }
    }

    @Override
    public void setPositiveButtonText(String text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
            positiveButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setPositiveButtonClickListener(OnClickListener listener) {
        positiveButtonClickListener = listener;
    }

    @Override
    public void setNegativeButtonText(String text) {
        if (negativeButton != null){
            negativeButton.setText(text);
            negativeButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setNegativeButtonClickListener(OnClickListener listener) {
        negativeButtonClickListener = listener;
    }

    @Override
    public void setScrollable(boolean isScrollable) {
        //do nothing
    }

    @Override
    public void setMessageMaxHeight(int maxHeight) {
        //do nothing
    }

    /**
     * This setter is extra to the overridden ones; it stores the callback that the shared handler
     * invokes for closeBtn clicks.
     */
    public void setOnCloseButtonClickListener(OnClickListener listener) {
        closeButtonClickListener = listener;
    }
}
