/*
 * Shows the result screen after a password reset. initView binds a title, a main message, a
 * secondary message area, a go-back button and the close and back image buttons, and the setters
 * fill in their text and click handlers. Every setter returns without effect while its field is
 * still null, so it only takes effect once initView has run.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginResetPasswordSuccessView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private Button goBackButton;
    private TextView mainMessageTextView, messageAreaTextView;

    public NXPEmailLoginResetPasswordSuccessView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // Any lookup may yield null if the inflated layout lacks that id, and the setters below
        // tolerate this.
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        mainMessageTextView = (TextView) findViewById(R.id.tvMainMessage);
        messageAreaTextView = (TextView) findViewById(R.id.tvMessageArea);
        goBackButton = (Button) findViewById(R.id.btGoBack);
    }

    public void setTitle(String title) {
        if (titleTextView == null) return;

        titleTextView.setText(title);
    }

    public void setMainMessage(String message) {
        if (mainMessageTextView == null) return;

        mainMessageTextView.setText(message);
    }

    public void setSubMessage(String message) {
        if (messageAreaTextView == null) return;

        messageAreaTextView.setText(message);
    }

    /**
     * Sets the label and the handler together. View.setOnClickListener accepts null, and passing
     * null clears any earlier handler.
     */
    public void setGoBackButton(String text, OnClickListener listener) {
        if (goBackButton == null) return;

        goBackButton.setText(text);
        goBackButton.setOnClickListener(listener);
    }

    public void setOnCloseButtonClickListener(OnClickListener buttonClickListener) {
        if (closeButton == null) return;

        closeButton.setOnClickListener(buttonClickListener);
    }

    /**
     * The back image button and the go-back button are distinct views, so a caller that wants both
     * to act alike must register a handler on each.
     */
    public void setOnBackButtonClickListener(OnClickListener buttonClickListener) {
        if (backButton == null) return;

        backButton.setOnClickListener(buttonClickListener);
    }
}
