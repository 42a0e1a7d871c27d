/*
 * Alert view with a title, optional header, message and footer texts in a scroll view, plus
 * positive and negative buttons. initView resolves every view by id and attaches one
 * NXClickListener to both buttons, which forwards each click to the listener stored for that
 * button's id. setTitle also shows or hides the title together with its separator line.
 * setMessageMaxHeight measures the message text and caps the height of its container when the text
 * would be taller than the limit. The setters use fields that initView fills, so they only take
 * effect after it has run.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPScrollableAlertView extends NXPAlertViewBase {

    private TextView titleTextView;
    private LinearLayout messageContentsLayout;
    private NPScrollView scrollView;
    private TextView headerTextView;
    private TextView contentsTextView;
    private TextView footerTextView;
    private View headerSeperatorView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * The shared handler looks these up at click time, so setting or swapping a listener needs no
     * new registration on the buttons; null means the click is dropped.
     */
    private View.OnClickListener positiveBtnClickListener;
    private View.OnClickListener negativeBtnClickListener;

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();
            if(id == R.id.alert_btn_positive) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(view);
                }
            }  else if(id == R.id.alert_btn_negative) {
                if ( negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(view);
                }
            }
        }
    };


    public NXPScrollableAlertView(@NonNull Context context) {
        super(context);
    }

    public NXPScrollableAlertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPScrollableAlertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.alert_dialog_title);
        messageContentsLayout = (LinearLayout) findViewById(R.id.alert_message_contnets);
        scrollView = (NPScrollView) findViewById(R.id.alert_scroll_view);
        headerTextView = (TextView) findViewById(R.id.alert_text_header);
        contentsTextView = (TextView)findViewById(R.id.alert_text_contents);
        footerTextView = (TextView)findViewById(R.id.alert_text_footer);
        headerSeperatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button)findViewById(R.id.alert_btn_positive);
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button)findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    @Override
    public void setHeader(String headerMsg) {
        if(headerTextView != null) {
            headerTextView.setText(headerMsg);
        }
    }

    @Override
    public void setMessage(String message) {
        if(contentsTextView != null) {
            contentsTextView.setText(message);
        }
    }

    @Override
    public void setFooter(String footerMsg) {
        if(footerTextView != null) {
            footerTextView.setText(footerMsg);
        }
    }

    @Override
    public void setTitle(String title) {
        // A missing title view is only logged, and the header visibility is left as it is.
        if(titleTextView == null) {
            ToyLog.d("titleTextview is null");
            return;
        }

        titleTextView.setText(title);

        // The title and its separator are shown together when NXStringUtil.isNotNull(title) holds
        // and set to GONE otherwise, so setTitle with no title removes both from the layout rather
        // than leaving an empty row.
        adjustHeaderView(NXStringUtil.isNotNull(title) ? true : false);
    }

    private void adjustHeaderView(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden title and separator give up their space.
        int visibility = isShow ? View.VISIBLE : View.GONE;

        if(titleTextView != null) {
            titleTextView.setVisibility(visibility);
        }

        if(headerSeperatorView != null) {
            headerSeperatorView.setVisibility(visibility);
        }
    }

    @Override
    public void setPositiveButtonText(String text) {
        if(positiveButton == null){
            ToyLog.d("positiveButton is null");
            return;
        }

        // Text failing isNotNull is ignored and the layout's label stays. Unlike the negative
        // button, visibility is not touched here, so the positive button shows as the layout
        // defines it.
        if(NXStringUtil.isNotNull(text)){
            positiveButton.setText(text);
        }
    }

    @Override
    public void setPositiveButtonClickListener(OnClickListener listener) {
        positiveBtnClickListener = listener;
    }

    @Override
    public void setNegativeButtonText(String text) {
        if(negativeButton == null){
            ToyLog.d("negativeButton is null");
            return;
        }

        // Only text passing isNotNull sets the label and makes the negative button VISIBLE;
        // otherwise the button keeps its layout visibility.
        if(NXStringUtil.isNotNull(text)){
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setNegativeButtonClickListener(OnClickListener listener) {
        negativeBtnClickListener = listener;
    }

    @Override
    public void setScrollable(boolean isScrollable) {
        // A missing scroll view is logged and the request is dropped.
        if(scrollView == null) {
            ToyLog.d("scrollView is null");
            return;
        }

        scrollView.setScrollEnabled(isScrollable);
    }

    @Override
    public void setMessageMaxHeight(int maxHeight) {
        if(messageContentsLayout == null || contentsTextView == null)
            return;

        // The width is limited to the laid-out width (or the screen width before layout) so the
        // text wraps, and the height is UNSPECIFIED so the text is measured at its full natural
        // height before the comparison.
        int availableWidth = contentsTextView.getWidth() > 0
                ? contentsTextView.getWidth()
                : getContext().getResources().getDisplayMetrics().widthPixels;
        contentsTextView.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // maxHeight is in dp and is converted by NXGraphicUtil.dipToPix before it is compared with
        // the measured pixel height.
        int maxHeightPixel = NXGraphicUtil.dipToPix(getContext(), maxHeight);
        // Example: if dipToPix gives 400 pixels and the text measures 620, the container is fixed
        // at 400 pixels; if the text measures 380, nothing changes. This method never resets the
        // height, so a later call whose limit the text fits under leaves an earlier cap in place.
        if(contentsTextView.getMeasuredHeight() > maxHeightPixel) {
            // New LayoutParams replace the container's existing ones, so margins or weight from
            // the layout are dropped; the width becomes FILL_PARENT and the height becomes the
            // cap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, maxHeightPixel);
            messageContentsLayout.setLayoutParams(layoutParams);
        }
    }
}
