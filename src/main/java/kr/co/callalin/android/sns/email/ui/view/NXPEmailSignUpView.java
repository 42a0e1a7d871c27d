/*
 * Lays out the sign-up step for an email account. The address is shown read-only, the new password
 * is typed into passwordInputEditText, and a sign-up button and a terms-and-policy text pass
 * clicks to caller listeners. initView binds all the children and configures the password field.
 * Each public method then checks its own field and does nothing, or returns an empty string, when
 * that field is null. A caller can toggle the sign-up button from the listener set through
 * setEditListener and read the password with getPasswordText when the button is clicked.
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

public class NXPEmailSignUpView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;
    private Button signUpButton;
    private View topContainer, midContainer;
    private TextView termsPolicyTextView;
    private TextView descriptionText;

    public NXPEmailSignUpView(Context context) {
        super(context);
    }

    public NXPEmailSignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailSignUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);
        // The description view is separate from the title and is filled only through
        // setDescriptionText.
        descriptionText = (TextView) findViewById(R.id.desc_text);
        emailIDTextView = (TextView) findViewById(R.id.tvEmail);
        passwordInputEditText = (NXInputEditView) findViewById(R.id.etPasswordInput);
        // The three EditorInfo constants are combined with bitwise OR: an ASCII keyboard, no
        // landscape extract UI, and a Done key that reaches the listener given to
        // setEditorActionListener.
        passwordInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // Marks the field's content to the keyboard as a password.
        passwordInputEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();
        signUpButton = (Button) findViewById(R.id.btSignUp);
        termsPolicyTextView = (TextView) findViewById(R.id.tvTermsPolicy);
    }

    /**
     * Does nothing when the layout has no desc_text view. Otherwise it replaces whatever text that
     * view showed.
     */
    public void setDescriptionText(String title) {
        if (descriptionText == null) return;

        descriptionText.setText(title);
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

    public void setIdText(String text) {
        if (emailIDTextView == null) return;

        emailIDTextView.setText(text);
    }

    public void setEditListener(NXInputEditView.NPTextChangedListener listener) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setListener(listener);
    }

    public void setEditHint(String hint) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setHint(hint);
    }

    public void setErrorMessage(String errorMessage) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setErrorMessage(errorMessage);
    }

    public void setSignUpButton(String text, OnClickListener listener) {
        if (signUpButton == null) return;

        signUpButton.setText(text);
        signUpButton.setOnClickListener(listener);
    }


    /**
     * Enables or disables signUpButton, the same button labelled by setSignUpButton. A disabled
     * button passes no clicks to its listener.
     */
    public void setLoginButtonEnabled(boolean enable) {
        if (signUpButton == null) return;

        signUpButton.setEnabled(enable);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setEditorActionListener(listener);
    }

    /**
     * Yields "" rather than null when the field is unbound, so a length check needs no null test.
     */
    public String getPasswordText() {
        if (passwordInputEditText == null) return "";

        return passwordInputEditText.getText();
    }

    /**
     * Attaching the listener also makes the TextView clickable, so the whole terms text acts as
     * one tap target.
     */
    public void setTermsPolicyTextView(String text, OnClickListener listener) {
        if (termsPolicyTextView == null) return;

        termsPolicyTextView.setText(text);
        termsPolicyTextView.setOnClickListener(listener);
    }
}
