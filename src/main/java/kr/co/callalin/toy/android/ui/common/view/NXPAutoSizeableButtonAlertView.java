/*
 * Alert view with the same title, message, separator and two-button handling as NXPAlertView,
 * except that both buttons are AppCompatButtons set to shrink their text uniformly to fit.
 * initView looks up the views and attaches one shared NXClickListener that dispatches on view id
 * to the stored listeners, then sets up auto-sizing. Header, footer, max message height and
 * scrollable are accepted but do nothing here. The negative button becomes visible only once it is
 * given a text that NXStringUtil.isNotNull accepts.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPAutoSizeableButtonAlertView extends NXPAlertViewBase {
    private TextView titleTextView;
    private TextView contentsTextView;
    private AppCompatButton positiveButton;
    private AppCompatButton negativeButton;
    private OnClickListener positiveBtnClickListener;
    private OnClickListener negativeBtnClickListener;
    private View headerSeparatorView;

    /**
     * Both buttons share this listener, which reads the stored listener fields at click time, so
     * they can be set after initView.
     */
    private final NXClickListener onSwallowClickListener = new NXClickListener() {

        @Override
        protected void onSwallowClick(View v) {
            int id = v.getId();

            if (id == R.id.alert_btn_positive) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(v);
                }
            } else if (id == R.id.alert_btn_negative) {
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(v);
                }
            }
        }
    };

    public NXPAutoSizeableButtonAlertView(Context context) {
        super(context);
    }

    public NXPAutoSizeableButtonAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NXPAutoSizeableButtonAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the title and the separator line together with GONE, so an untitled alert leaves no
     * empty header band.
     */
    private void adjustHeaderView(boolean isTitleExist) {
        int visibility = isTitleExist ? View.VISIBLE : View.GONE;

        if (titleTextView != null) {
            titleTextView.setVisibility(visibility);
        }
        if (headerSeparatorView != null) {
            headerSeparatorView.setVisibility(visibility);
        }
    }

    /**
     * The lint suppression covers calling the AppCompat auto-size method, which is marked
     * restricted.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.alert_dialog_title);
        contentsTextView = (TextView) findViewById(R.id.alert_text_contents);
        headerSeparatorView = findViewById(R.id.alert_header_line);

        // The cast requires the layout's button to be an AppCompatButton; a missing view throws
        // NullPointerException on the next line.
        positiveButton = (AppCompatButton) findViewById(R.id.alert_btn_positive);
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (AppCompatButton) findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);

        // Click listeners are attached before this block, so the buttons still work if auto-size
        // setup fails.
        try{
            // Uniform auto-size picks the largest size that fits from 5 to 16 sp in steps of 1, so
            // a long label can shrink from 16 sp down through 15, 14 and so on to 5 sp, giving 12
            // possible sizes.
            positiveButton.setAutoSizeTextTypeUniformWithConfiguration(5,16,1, TypedValue.COMPLEX_UNIT_SP);
            negativeButton.setAutoSizeTextTypeUniformWithConfiguration(5,16,1, TypedValue.COMPLEX_UNIT_SP);
        } catch (Exception e) {
            // Any exception is only logged, and the buttons keep their fixed text size.
            ToyLog.e("failed to setAutoSizeTextTypeUniformWithConfiguration" + e);
        }
    }

    @Override
    public void setFooter(String footer) {

    }

    @Override
    public void setHeader(String header) {

    }

    @Override
    public void setMessage(String content) {
        if (contentsTextView != null) {
            contentsTextView.setText(content);
        }
    }

    @Override
    public void setMessageMaxHeight(int height) {

    }

    @Override
    public void setNegativeButtonClickListener(OnClickListener listener) {
        negativeBtnClickListener = listener;

    }

    @Override
    public void setNegativeButtonText(String text) {
        if (negativeButton == null) {
            ToyLog.d("negativeButton is null");
            return;
        }

        // A rejected text changes nothing, so a negative button that is already visible stays
        // visible.
        if (NXStringUtil.isNotNull(text)) {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPositiveButtonClickListener(OnClickListener listener) {
        positiveBtnClickListener = listener;
    }

    @Override
    public void setPositiveButtonText(String text) {
        if (positiveButton == null) {
            ToyLog.d("positiveButton is null");
            return;
        }

        // A rejected text keeps the label the layout already has.
        if (NXStringUtil.isNotNull(text)) {
            positiveButton.setText(text);
        }
    }

    @Override
    public void setScrollable(boolean scroll) {

    }

    @Override
    public void setTitle(String title) {
        if (titleTextView == null) {
            ToyLog.d("titleTextview is null");
            return;
        }

        titleTextView.setText(title);
        // A title that isNotNull rejects is still written to the view, but the title and separator
        // are then hidden.
        adjustHeaderView(NXStringUtil.isNotNull(title));
    }
}
