/*
 * Drives an email-entry screen. initView binds the title, the close and back buttons, an email
 * input field and a continue button from the inflated layout, and the public methods then fill in
 * text, hints, errors and listeners. Each setter first checks its field and returns quietly when
 * it is still null, so calls made before initView has assigned the field have no effect. The
 * caller can preset the address with setIdText and read the typed text back through
 * getPasswordText.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginCheckView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private NXInputEditView emailIdInputEditText;
    private Button continueButton;
    private View topContainer, midContainer;

    public NXPEmailLoginCheckView(Context context) {
        super(context);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // Each child is looked up by id. findViewById returns null when the layout has no view
        // with that id, and the null checks in the methods below cover that case.
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);
        emailIdInputEditText = (NXInputEditView) findViewById(R.id.etEmailInput);
        // The three EditorInfo constants are combined with bitwise OR into one value. They ask for
        // an ASCII-only keyboard, no full-screen extract editor in landscape, and a Done action
        // key that reaches the listener passed to setEditorActionListener.
        emailIdInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // Requests the email-address text variation, so the keyboard can offer keys suited to
        // typing an address.
        emailIdInputEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailIdInputEditText.setFocus();
        continueButton = (Button) findViewById(R.id.btContinue);
    }

    public void setTitle(String title) {
        if (titleTextView == null) return;

        titleTextView.setText(title);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        if (closeButton == null) return;

        closeButton.setOnClickListener(listener);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the button's layout space, so the title and close button do
     * not shift when the back button is hidden.
     */
    public void setBackButtonInvisible() {
        if (backButton == null) return;
        backButton.setVisibility(View.INVISIBLE);
    }


    public void setEditListener(NXInputEditView.NPTextChangedListener listener) {
        if (emailIdInputEditText == null) return;

        emailIdInputEditText.setListener(listener);
    }

    public void setEditHint(String hint) {
        if (emailIdInputEditText == null) return;

        emailIdInputEditText.setHint(hint);
    }

    public void setErrorMessage(String errorMessage) {
        if (emailIdInputEditText == null) return;

        emailIdInputEditText.setErrorMessage(errorMessage);
    }

    public void setContinueButton(String text, OnClickListener listener) {
        if (continueButton == null) return;

        continueButton.setText(text);
        continueButton.setOnClickListener(listener);
    }

    /**
     * A disabled Button delivers no clicks to the listener registered through setContinueButton,
     * so this gates the continue action.
     */
    public void setContinueButtonEnabled(boolean enable) {
        if (continueButton == null) return;

        continueButton.setEnabled(enable);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        if (emailIdInputEditText == null) return;

        emailIdInputEditText.setEditorActionListener(listener);
    }

    /**
     * Reads the text typed into the email input field. It returns an empty string rather than null
     * when the field is unbound, so callers can test its length without a null check.
     */
    public String getPasswordText() {
        if (emailIdInputEditText == null) return "";

        return emailIdInputEditText.getText();
    }

    public void setIdText(String text) {
        if (emailIdInputEditText == null) return;

        emailIdInputEditText.setText(text);
    }
}
