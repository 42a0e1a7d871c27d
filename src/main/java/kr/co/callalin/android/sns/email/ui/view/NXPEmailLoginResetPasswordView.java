/*
 * Holds the screen that shows which email address a password reset applies to. initView binds the
 * title, the close and back buttons, a display-only email text view and the reset button. The
 * caller shows the address with setEmail and can read it back with getEmail, for example inside
 * the reset button's listener, so the text view holds the address between those two calls.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginResetPasswordView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailTextView;
    private Button resetPasswordButton;

    public NXPEmailLoginResetPasswordView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        emailTextView = (TextView) findViewById(R.id.tvEmail);
        resetPasswordButton = (Button) findViewById(R.id.btResetPasswd);
    }

    public void setTitle(String title) {
        if (titleTextView == null) return;

        titleTextView.setText(title);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        if (closeButton == null) return;

        closeButton.setOnClickListener(listener);
    }

    public void setOnBackButtonClickListener(OnClickListener listener) {
        if (backButton == null) return;

        backButton.setOnClickListener(listener);
    }

    /**
     * Takes a CharSequence so that styled text passes unchanged to TextView.setText.
     */
    public void setEmail(CharSequence email) {
        if (emailTextView == null) return;

        emailTextView.setText(email);
    }

    /**
     * Returns the displayed text, or an empty string when the view is unbound, so callers get ""
     * rather than null.
     */
    public CharSequence getEmail() {
        if (emailTextView == null) return "";

        return emailTextView.getText();
    }

    public void setResetPasswordButton(String text, OnClickListener listener) {
        if (resetPasswordButton == null) return;

        resetPasswordButton.setText(text);
        resetPasswordButton.setOnClickListener(listener);
    }

    /**
     * A disabled Button delivers no clicks to the listener set in setResetPasswordButton.
     */
    public void setResetPasswordButtonEnabled(boolean enable) {
        if (resetPasswordButton == null) return;

        resetPasswordButton.setEnabled(enable);
    }
}
