/*
 * Alert view that finds its title, message, header separator and two buttons in initView and sends
 * both button clicks through one shared NXClickListener, which dispatches on the clicked view's id
 * to the stored listener. Title text decides whether the title and separator are shown, and the
 * negative button becomes visible only once it is given an accepted text. Header, footer, max
 * message height and scrollable are accepted but do nothing in this view.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPAlertView extends NXPAlertViewBase {
    private TextView titleTextView;
    private TextView contentsTextView;
    private Button positiveButton;
    private Button negativeButton;
    private OnClickListener positiveBtnClickListener;
    private OnClickListener negativeBtnClickListener;
    private View headerSeparatorView;

    /**
     * One listener serves both buttons; the stored listeners are read at click time, so setting
     * them after initView still takes effect.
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

    public NXPAlertView(Context context) {
        super(context);
    }

    public NXPAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NXPAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Title and separator are toggled together; GONE also removes them from the layout, so no
     * empty header space remains.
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

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.alert_dialog_title);
        contentsTextView = (TextView) findViewById(R.id.alert_text_contents);
        headerSeparatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button) findViewById(R.id.alert_btn_positive);
        // The button is dereferenced at once, so the layout must contain alert_btn_positive, or
        // this throws NullPointerException.
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button) findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * Does nothing here.
     */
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

        // Text rejected by isNotNull leaves the button's label and visibility as they were, so
        // this never hides a button that is already shown.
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

        // A rejected text keeps the layout's own label.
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
        // An empty or null title both sets that text and hides the title and separator.
        adjustHeaderView(NXStringUtil.isNotNull(title));
    }
}
